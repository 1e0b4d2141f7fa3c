// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): an interstitial; show() displays it and, having no screen, closes it at once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd extends PlacementAd {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Returns false unless loaded; an ad shows once. */
    public boolean show() {
        if (!loaded || !(listener instanceof InterstitialAdListener)) {
            return false;
        }
        loaded = false;
        InterstitialAdListener l = (InterstitialAdListener) listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onInterstitialDisplayed(this);
            l.onLoggingImpression(this);
            l.onInterstitialDismissed(this);
        });
        return true;
    }
}
