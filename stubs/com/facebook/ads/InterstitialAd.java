// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): an interstitial; it loads like the others (showing it is the host's part).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends PlacementAd {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }
}
