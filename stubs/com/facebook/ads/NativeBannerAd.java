// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): a native banner ad.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
