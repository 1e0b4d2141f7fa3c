/*
 * Starts Pangle ad requests by show type. loadAd sends type 1 to a one-ad native feed load and 9
 * to a reward video load, while 5 and 8 go to banner and splash methods that only log; any other
 * type does nothing. Each real load first checks the cache under fineAdId: it drops an existing
 * entry, or initializes the Pangle SDK with the account id when there is none. It then builds an
 * AdSlot, caches a fresh unbound PangleAdEntity under fineAdId, gives that entity to a new
 * PangleAdListener and sends the request, whose results arrive later through the listener.
 */
package com.alsatec.fineadsdk.pangle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.alsatec.fineadsdk.FineAdUtil;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdInfo;

import java.util.WeakHashMap;

public class PangleAdManager {
    /**
     * context is unused; the config turns off notifications and debug output and turns on
     * TextureView use and multi-process support.
     */
    private static TTAdConfig buildConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .allowShowNotify(false)
                .useTextureView(true)
                .debug(false)
                .supportMultiProcess(true)
                .build();
    }

    public static void loadAd(Context context, WeakHashMap<String, BaseFineAdEntity> adCache,
                              View pangleView, FineAdInfo adConfig, AdListener2 adListener) {
        // 按展示类型分发
        switch (adConfig.showType) {
            case 5:
                // pangleView is cast to ViewGroup, so a view that is not a ViewGroup throws
                // ClassCastException here.
                loadBanner(context, adCache, (ViewGroup) pangleView, adConfig, adListener);
                break;
            case 1:
                loadNativeAd(context, adCache, adConfig, adListener);
                break;
            case 9:
                loadRewardVideo(context, adCache, adConfig, adListener);
                break;
            case 8:
                loadSplashAd(context, adCache, adConfig, adListener);
                break;
            default:
                break;
        }
    }

    /**
     * Only logs: no banner is requested and adListener is never called, and loadSplashAd below
     * does the same.
     */
    private static void loadBanner(Context context, WeakHashMap<String, BaseFineAdEntity> adCache,
                                   ViewGroup pangleView, FineAdInfo adConfig, AdListener2 adListener) {
        FineAdUtil.logDebug("PangleAdManager, loadBanner");
    }

    private static void loadNativeAd(Context context, WeakHashMap<String, BaseFineAdEntity> adCache,
                                     FineAdInfo adConfig, AdListener2 adListener) {
        loadNativeAds(context, adCache, adConfig, adListener, 1);
    }
    /**
     * 加载原生广告
     */
    public static void loadNativeAds(Context context, WeakHashMap<String, BaseFineAdEntity> adCache,
                                     FineAdInfo adConfig, AdListener2 adListener, final int desireSize) {
        FineAdUtil.logDebug("PangleAdManager, " + "loadNativeAds, desireSize:" + desireSize);
        // Init runs only when fineAdId has no entry, so a reload of a cached id skips it while
        // each new id initializes again.
        if (adCache.containsKey(adConfig.fineAdId)) {
            // A cached feed ad is cleared from its old entity before the entry is removed.
            if (adCache.get(adConfig.fineAdId).oriEntity instanceof TTFeedAd) {
                adCache.get(adConfig.fineAdId).oriEntity = null;
            }
            adCache.remove(adConfig.fineAdId);
        } else {
            TTAdSdk.init(context, buildConfig(context, adConfig.accountId));
        }
        // The ad count is capped at 3: desireSize 5 asks for 3 ads, desireSize 2 asks for 2.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.placementId)
                .setImageAcceptedSize(640, 320)
                //请求广告数量最多3条
                .setAdCount(Math.min(desireSize, 3))
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        PangleAdListener pangleAdListener = new PangleAdListener(adListener);
        // The placeholder is cached before the request, so fineAdId maps to it at once. Because
        // this is a WeakHashMap, the entry can be cleared once the key string is no longer
        // referenced elsewhere.
        BaseFineAdEntity fineAdEntity = new PangleAdEntity(null, adConfig.showType);
        adCache.put(adConfig.fineAdId, fineAdEntity);
        pangleAdListener.setEntity(fineAdEntity);
        //请求广告
        adNative.loadFeedAd(adSlot, pangleAdListener);
    }

    private static void loadRewardVideo(Context context, WeakHashMap<String, BaseFineAdEntity> adCache,
                                        FineAdInfo adConfig, AdListener2 adListener) {
        FineAdUtil.logDebug("PangleAdManager, " + "loadRewardVideo");
        if (adCache.containsKey(adConfig.fineAdId)) {
            // Only a TTFeedAd is cleared; any other bound ad stays on the old entity, which leaves
            // the cache either way.
            if (adCache.get(adConfig.fineAdId).oriEntity instanceof TTFeedAd) {
                adCache.get(adConfig.fineAdId).oriEntity = null;
            }
            adCache.remove(adConfig.fineAdId);
        } else {
            TTAdSdk.init(context, buildConfig(context, adConfig.accountId));
        }
        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.placementId) //广告位id
                .setOrientation(2)
                .build();

        PangleAdListener pangleAdListener = new PangleAdListener(adListener);
        BaseFineAdEntity fineAdEntity = new PangleAdEntity(null, adConfig.showType);
        adCache.put(adConfig.fineAdId, fineAdEntity);
        pangleAdListener.setEntity(fineAdEntity);
        //请求广告
        adNative.loadRewardVideoAd(adSlot, pangleAdListener);
    }

    private static void loadSplashAd(Context context, WeakHashMap<String, BaseFineAdEntity> adCache,
                                     FineAdInfo adConfig, AdListener2 adListener) {
        FineAdUtil.logDebug("PangleAdManager, loadSplashAd");
    }
}
