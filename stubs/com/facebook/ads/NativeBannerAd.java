// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): a native banner ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        // iconView is ignored here; the SDK draws the icon into it.
        registerClicks(view, clickableViews);
    }
}
