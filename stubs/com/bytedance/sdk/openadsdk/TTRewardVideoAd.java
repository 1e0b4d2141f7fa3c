// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk): a rewarded video ad.
package com.bytedance.sdk.openadsdk;

public interface TTRewardVideoAd {
}
