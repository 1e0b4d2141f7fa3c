// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): what its ads share, a placement id and a load answered on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class PlacementAd implements Ad {
    /** What an ad makes of its load's answer (error is null when the placement fills); the listener it returns, if any, hears it. */
    interface Answer {
        AdListener take(AdError error);
    }

    private final String placementId;
    AdListener listener;
    boolean loaded;

    PlacementAd(String placementId) {
        this.placementId = placementId;
    }

    /** Answers a load of ad on the main looper: no fill for a placement AdError.forPlacement refuses, else filled. */
    static void post(Ad ad, Answer answer) {
        // No request goes out: the answer rests only on AdError.forPlacement for the placement id,
        // while the Audience Network SDK asks its ad servers.
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = AdError.forPlacement(ad.getPlacementId());
            AdListener listener = answer.take(error);
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onError(ad, error);
            } else {
                listener.onAdLoaded(ad);
            }
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        post(this, this::take);
    }

    /** The answer is kept only while a listener is set (destroy clears it). */
    AdListener take(AdError error) {
        if (listener != null) {
            loaded = error == null;
        }
        return listener;
    }

    @Override
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
