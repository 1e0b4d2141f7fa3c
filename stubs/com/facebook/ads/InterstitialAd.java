// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): an interstitial; show() displays it and, having no screen, closes it at once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = AdError.forPlacement(placementId);
            if (listener == null) {
                return;
            }
            loaded = error == null;
            if (error != null) {
                listener.onError(this, error);
            } else {
                listener.onAdLoaded(this);
            }
        });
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

    @Override
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
