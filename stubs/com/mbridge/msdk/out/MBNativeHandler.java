// Stand-in for the Mintegral SDK (com.mbridge.msdk): loads native campaigns for one unit id; a no-fill unit reaches onAdLoadError.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.MBridgeConstans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MBNativeHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(MBridgeConstans.PROPERTIES_UNIT_ID, unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        String unitId = (String) properties.get(MBridgeConstans.PROPERTIES_UNIT_ID);
        Object num = properties.get(MBridgeConstans.PROPERTIES_AD_NUM);
        // No request is made: exactly max(1, ad_num) campaigns come, one when ad_num isn't an
        // Integer, and a unit id starting "nofill" always fails.
        int count = num instanceof Integer ? Math.max(1, (Integer) num) : 1;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (unitId == null || unitId.startsWith("nofill")) {
                listener.onAdLoadError("no fill for " + unitId);
                return;
            }
            List<Campaign> campaigns = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                campaigns.add(new Campaign(unitId + "#" + i));
            }
            listener.onAdLoaded(campaigns, 0);
        });
    }
}
