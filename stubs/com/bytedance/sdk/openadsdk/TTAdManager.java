// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk): makes the TTAdNative that loads ads; each ad's texts come from its code id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdManager {
    private final String appId;

    TTAdManager(String appId) {
        this.appId = appId;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
                answer(slot, listener, () -> {
                    List<TTFeedAd> ads = new ArrayList<>();
                    for (int i = 1; i <= slot.adCount; i++) {
                        ads.add(new FeedAd(slot.codeId + "#" + i));
                    }
                    listener.onFeedAdLoad(ads);
                });
            }

            @Override
            public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
                answer(slot, listener, () -> {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd() {
                    });
                    listener.onRewardVideoCached();
                });
            }
        };
    }

    /**
     * Unlike the real SDK, this answers from no server. The answer is posted on the main looper: a
     * null or "nofill" code id gets an error, and any other id is filled with texts made from it.
     */
    private void answer(AdSlot slot, TTAdNative.CommonListener listener, Runnable fill) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null) {
                listener.onError(4000, "sdk not initialized");
            } else if (slot.codeId == null || slot.codeId.startsWith("nofill")) {
                listener.onError(20001, "no fill for " + slot.codeId);
            } else {
                fill.run();
            }
        });
    }

    private static class FeedAd implements TTFeedAd {
        private final String codeId;

        FeedAd(String codeId) {
            this.codeId = codeId;
        }

        @Override
        public String getTitle() {
            return "Title " + codeId;
        }

        @Override
        public String getDescription() {
            return "Description of " + codeId;
        }

        @Override
        public String getButtonText() {
            return "Open";
        }
    }
}
