// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): the listener of a rewarded video.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
