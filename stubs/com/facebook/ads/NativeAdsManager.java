// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): loads a number of native ads for one placement.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int numAdsRequested;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.context = context;
        this.placementId = placementId;
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The stand-in never refreshes on its own. */
    public void disableAutoRefresh() {
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = AdError.forPlacement(placementId);
            if (error != null) {
                listener.onAdError(error);
                return;
            }
            ads.clear();
            next = 0;
            for (int i = 0; i < numAdsRequested; i++) {
                // Every load fills all numAdsRequested ads, named placementId#1, #2 and so on; the
                // Audience Network SDK may return fewer, so getUniqueNativeAdCount can be below
                // the request there.
                NativeAd ad = new NativeAd(context, placementId + "#" + (i + 1));
                ad.loadAd(ad.buildLoadAdConfig().build());
                ads.add(ad);
            }
            // the ads fill in their own posts, so report once those have run
            new Handler(Looper.getMainLooper()).post(listener::onAdsLoaded);
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        return ads.isEmpty() ? null : ads.get(next++ % ads.size());
    }
}
