// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): a native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * The media views go unused here; the real SDK renders into them.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        registerClicks(view, clickableViews);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView) {
        registerClicks(view, null);
    }
}
