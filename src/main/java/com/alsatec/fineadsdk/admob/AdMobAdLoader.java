/*
 * Starts AdMob native ad loads and reports the results through an AdListener2, either ad by ad or
 * as one list. Each load first takes the id's cached ad out of the cache, then builds an AdLoader
 * whose callbacks collect entities into a list shared by that load, update the cache and notify
 * the listener. Load errors reach the listener with no entity and with the no-fill flag set.
 */
package com.alsatec.fineadsdk.admob;

import android.content.Context;
import android.view.View;

import com.alsatec.fineadsdk.FineAdUtil;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Static loaders for AdMob native ads (sdkType 2). The last ad loaded for adInfo.fineAdId is kept
 * in the cache.
 */
public class AdMobAdLoader {

    // Only native ads (show type 1) are loaded from AdMob; other types start nothing.
    public static void dispatchLoad(Context context, WeakHashMap<String, BaseFineAdEntity> adCache,
                                    View showAdView, FineAdInfo adInfo, AdListener2 listener) {
        // Show type 1 asks for a single ad, which is reported as one entity rather than as a list.
        switch (adInfo.showType) {
            case 1:
                load(context, adCache, adInfo, listener, 1, false);
                break;
            default:
                break;
        }
    }

    /**
     * The ads arrive one by one and are handed over as one list once desiredSize of them are in.
     */
    public static void loadNativeAds(Context context, WeakHashMap<String, BaseFineAdEntity> adCache,
                                     FineAdInfo adInfo, AdListener2 listener, int desiredSize) {
        // A desiredSize of zero or below still asks for one ad: for example, 0 becomes 1 and 3
        // stays 3.
        load(context, adCache, adInfo, listener, Math.max(1, desiredSize), true);
    }

    private static void load(Context context, final WeakHashMap<String, BaseFineAdEntity> adCache,
                             final FineAdInfo adInfo, final AdListener2 listener, final int count, final boolean asList) {
        FineAdUtil.logDebug("loadAdMobNativeAds, desireSize:" + count);
        // The previous ad for the id leaves the cache before the new request and is destroyed if
        // it is a NativeAd, so a failed load leaves the id with nothing cached.
        BaseFineAdEntity old = adCache.remove(adInfo.fineAdId);
        if (old != null && old.oriEntity instanceof NativeAd) {
            ((NativeAd) old.oriEntity).destroy();
        }
        // Shared by every callback of this one load: it gathers each ad as it arrives and lets a
        // click find the latest one.
        final List<BaseFineAdEntity> entities = new ArrayList<>();
        AdLoader adLoader = new AdLoader.Builder(context, adInfo.placementId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        BaseFineAdEntity entity = new AdMobAdEntity(ad, adInfo.showType);
                        entities.add(entity);
                        // Each arriving ad replaces the cache entry, so after a batch of three the
                        // cache holds the third ad.
                        adCache.put(adInfo.fineAdId, entity);
                        if (listener == null) {
                            return;
                        }
                        if (!asList) {
                            listener.onFineAdLoadSuccess(entity);
                        } else if (entities.size() == count) {
                            // A copy is handed over, so entities the load adds later do not change
                            // the list the listener already holds.
                            listener.onFineAdLoadSuccess(new ArrayList<>(entities));
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // As with the other networks, every error counts as no-fill.
                        FineAdError fineAdError = new FineAdError(error);
                        fineAdError.setNoFill(true);
                        FineAdUtil.logDebug("admob onError " + fineAdError);
                        if (listener != null) {
                            listener.onFineAdLoadError(null, fineAdError);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        // The click is credited to the most recently loaded ad of this load, and
                        // it is ignored if no ad has arrived yet.
                        if (listener != null && !entities.isEmpty()) {
                            listener.onFineAdClick(entities.get(entities.size() - 1));
                        }
                    }
                })
                .build();
        // count is passed to loadAds as the number of ads to request in this one call.
        adLoader.loadAds(new AdRequest.Builder().build(), count);
    }
}
