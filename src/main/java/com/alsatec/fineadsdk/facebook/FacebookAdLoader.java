/*
 * Creates and starts Facebook ad loads for FineAd placements. dispatchLoad routes by show type to
 * one loader; each loader builds the Facebook ad, wraps it in a FacebookAdEntity, gives that
 * entity to a new FacebookAdListener and starts the load, with results arriving asynchronously
 * through the listener. Native (single or batched), native banner and interstitial loads keep the
 * entity in the shared cache under the FineAd id, first removing any earlier entry under that id.
 * Banners bypass the cache and attach their view to a FineAdBanner or to the entity.
 */
package com.alsatec.fineadsdk.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.alsatec.fineadsdk.FineAdUtil;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.ui.FineAdBanner;

import java.util.WeakHashMap;

public class FacebookAdLoader {

    // Picks the loader by the ad's show type
    public static void dispatchLoad(Context context
            , WeakHashMap<String, BaseFineAdEntity> adCache, View showAdView, FineAdInfo adInfo, AdListener2 listener) {
        // Show types: 1 native, 5 banner, 8 interstitial, 9 rewarded video, 10 native banner; 2
        // goes to a loader that does nothing and any other value is ignored without calling the
        // listener.
        switch (adInfo.showType) {
            case 1:
                loadNativeAd(context, adCache, adInfo, listener);
                break;
            case 2:
                loadUnsupported(context, adInfo, listener);
                break;
            case 5:
                // For type 5 showAdView must be a FineAdBanner or null; another View type makes
                // the cast throw ClassCastException.
                loadBanner(context, (FineAdBanner) showAdView, adInfo, listener);
                break;
            case 8:
                loadSplashAd(context, adCache, adInfo, listener);
                break;
            case 9:
                loadRewardedVideoAd(context, adCache, adInfo, listener);
                break;
            case 10:
                loadNativeBannerAd(context, adCache, adInfo, listener);
                break;
            default:
                break;
        }
    }

    private static void loadNativeAd(Context context
            , WeakHashMap<String, BaseFineAdEntity> adCache, final FineAdInfo adInfo
            , AdListener2 listener) {
        FineAdUtil.logDebug("loadFacebookNativeAd");
        BaseFineAdEntity entity;
        // The cache is a WeakHashMap, so an entry can vanish once its key string is no longer
        // strongly reachable elsewhere; a previous NativeAd is destroyed before its entry is
        // dropped.
        if (adCache.containsKey(adInfo.fineAdId)) {
            entity = adCache.get(adInfo.fineAdId);
            if (entity.oriEntity instanceof NativeAd) {
                ((NativeAd) entity.oriEntity).destroy();
            }
            adCache.remove(adInfo.fineAdId);
        }
        NativeAdBase nativeAd = new NativeAd(context, adInfo.placementId);
        entity = new FacebookAdEntity(nativeAd, adInfo.showType);
        FacebookAdListener loadListener = new FacebookAdListener(listener);
        // The entity is handed to the listener before loading so callbacks bind to it; without it
        // bindAd would make a fresh entity with show type 0 that is not in the cache.
        loadListener.setAdEntity(entity);
        adCache.put(adInfo.fineAdId, entity);
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(loadListener)
                        .build());
    }

    /**
     * desiredSize is passed to NativeAdsManager as the number of ads to request. The results arrive
     * as a list in onAdsLoaded. A previous entry is destroyed only if it is a NativeAd; any other
     * entry is just removed.
     */
    public static void loadNativeAds(Context context
            , WeakHashMap<String, BaseFineAdEntity> adCache, final FineAdInfo adInfo
            , AdListener2 listener, int desiredSize) {
        FineAdUtil.logDebug("loadFacebookNativeAds, desireSize:" + desiredSize);
        BaseFineAdEntity entity;
        if (adCache.containsKey(adInfo.fineAdId)) {
            entity = adCache.get(adInfo.fineAdId);
            if (entity.oriEntity instanceof NativeAd) {
                ((NativeAd) entity.oriEntity).destroy();
            }
            adCache.remove(adInfo.fineAdId);
        }
        // The listener is set and given the entity before loadAds, since onAdsLoaded reads the
        // manager back from adEntity.
        NativeAdsManager manager = new NativeAdsManager(context, adInfo.placementId, desiredSize);
        entity = new FacebookAdEntity(manager, adInfo.showType);
        FacebookAdListener loadListener = new FacebookAdListener(listener);
        manager.setListener(loadListener);
        loadListener.setAdEntity(entity);
        adCache.put(adInfo.fineAdId, entity);
        // Auto-refresh is turned off so this call loads ads once; a later reload means calling
        // this method again.
        manager.disableAutoRefresh();
        manager.loadAds();
    }

    private static void loadNativeBannerAd(Context context
            , WeakHashMap<String, BaseFineAdEntity> adCache
            , final FineAdInfo adInfo, AdListener2 listener) {
        FineAdUtil.logDebug("loadFacebookNativeBannerAd");
        BaseFineAdEntity entity;
        if (adCache.containsKey(adInfo.fineAdId)) {
            entity = adCache.get(adInfo.fineAdId);
            // Only a cached NativeBannerAd is destroyed; an entry of another kind under the same
            // id is just removed.
            if (entity.oriEntity instanceof NativeBannerAd) {
                ((NativeBannerAd) entity.oriEntity).destroy();
            }
            adCache.remove(adInfo.fineAdId);
        }
        NativeAdBase nativeBannerAd = new NativeBannerAd(context, adInfo.placementId);
        entity = new FacebookAdEntity(nativeBannerAd, adInfo.showType);
        FacebookAdListener loadListener = new FacebookAdListener(listener);
        loadListener.setAdEntity(entity);
        adCache.put(adInfo.fineAdId, entity);
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(loadListener)
                        .build());
    }


    private static void loadBanner(Context context, final FineAdBanner showAdView
            , final FineAdInfo adInfo, AdListener2 listener) {
        FineAdUtil.logDebug("loadFacebookBanner");
        // The view is fixed at the 50-dp-high banner size.
        AdView adView = new AdView(context, adInfo.placementId, AdSize.BANNER_HEIGHT_50);
        FacebookAdListener loadListener = new FacebookAdListener(listener);
        BaseFineAdEntity entity = new FacebookAdEntity(adView, adInfo.showType);
        loadListener.setAdEntity(entity);
        adView.loadAd(
                adView.buildLoadAdConfig()
                        .withAdListener(loadListener)
                        .build());

        // Without a target banner the AdView is kept on the entity for the caller to place later;
        // otherwise it replaces whatever the banner showed. The load has already been started
        // either way.
        if (showAdView == null) {
            entity.adView = adView;
        } else {
            showAdView.clearAdView();
            showAdView.setAdView(adView);
        }
    }

    private static void loadUnsupported(Context context, FineAdInfo adInfo, AdListener2 listener) {

    }

    private static void loadRewardedVideoAd(Context context, WeakHashMap<String, BaseFineAdEntity> adCache, FineAdInfo adInfo, AdListener2 listener) {
        FineAdUtil.logDebug("loadFacebookRewardVideoAd");
        BaseFineAdEntity entity;
        // A cached entry under this id is dropped without being destroyed, and the new entity is
        // not cached, so it is reachable only through its listener.
        if (adCache.containsKey(adInfo.fineAdId)) {
            adCache.remove(adInfo.fineAdId);
        }
        RewardedVideoAd rewardedAd = new RewardedVideoAd(context, adInfo.placementId);
        FacebookAdListener loadListener = new FacebookAdListener(listener);
        entity = new FacebookAdEntity(rewardedAd, adInfo.showType);
        loadListener.setAdEntity(entity);
        rewardedAd.loadAd(
                rewardedAd.buildLoadAdConfig()
                        .withAdListener(loadListener)
                        .build());
    }

    private static void loadSplashAd(Context context, WeakHashMap<String, BaseFineAdEntity> adCache, FineAdInfo adInfo, AdListener2 listener) {
        FineAdUtil.logDebug("loadSplashAd");
        BaseFineAdEntity entity;
        if (adCache.containsKey(adInfo.fineAdId)) {
            entity = adCache.get(adInfo.fineAdId);
            // Only a cached InterstitialAd is destroyed before its entry is removed.
            if (entity.oriEntity instanceof InterstitialAd) {
                ((InterstitialAd) entity.oriEntity).destroy();
            }
            adCache.remove(adInfo.fineAdId);
        }
        InterstitialAd interstitialAd = new InterstitialAd(context, adInfo.placementId);
        entity = new FacebookAdEntity(interstitialAd, adInfo.showType);
        FacebookAdListener loadListener = new FacebookAdListener(listener);
        loadListener.setAdEntity(entity);
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(loadListener)
                        .build());
        // Unlike the native loaders, the entity is cached after loadAd is called rather than
        // before.
        adCache.put(adInfo.fineAdId, entity);
    }



}
