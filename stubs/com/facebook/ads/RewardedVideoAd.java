// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): a rewarded video; show() plays it to the end and closes it.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd extends PlacementAd {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Returns false unless loaded; an ad shows once. */
    public boolean show() {
        if (!loaded || !(listener instanceof RewardedVideoAdListener)) {
            return false;
        }
        loaded = false;
        RewardedVideoAdListener l = (RewardedVideoAdListener) listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onLoggingImpression(this);
            l.onRewardedVideoCompleted();
            l.onRewardedVideoClosed();
        });
        return true;
    }
}
