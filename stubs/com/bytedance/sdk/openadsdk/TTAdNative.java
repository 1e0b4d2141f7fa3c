// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk): loads feed and rewarded video ads.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Only these two loads are declared; Pangle's interface also loads splash and banner ads.
 */
public interface TTAdNative {
    interface CommonListener {
        void onError(int code, String message);
    }

    interface FeedAdListener extends CommonListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    interface RewardVideoAdListener extends CommonListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    void loadFeedAd(AdSlot slot, FeedAdListener listener);

    void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener);
}
