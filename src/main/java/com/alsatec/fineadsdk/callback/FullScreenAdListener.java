/*
 * Adds interstitial show and dismiss, and rewarded-video close and complete, to the ad callbacks.
 */
package com.alsatec.fineadsdk.callback;

public interface FullScreenAdListener extends AdListener2 {
    void onInterstitialShown();

    void onInterstitialDismissed();

    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();
}
