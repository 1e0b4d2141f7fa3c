/*
 * Starts Mintegral native loads through an MBNativeHandler and reports the campaigns through an
 * AdListener2, singly or as a list. One load asks for count campaigns in a single request, wraps
 * each as an entity and caches the first. Errors, an empty result included, reach the listener as
 * no-fill with no entity. Clicks are matched back to the entity that wraps the clicked campaign.
 */
package com.alsatec.fineadsdk.mintegral;

import android.content.Context;
import android.view.View;

import com.alsatec.fineadsdk.FineAdUtil;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static loaders for Mintegral native ads (sdkType 8). The first campaign of the last load for
 * adInfo.fineAdId is kept in the cache.
 */
public class MintegralAdLoader {

    // Only native ads (show type 1) are loaded from Mintegral; other types start nothing.
    public static void dispatchLoad(Context context, WeakHashMap<String, BaseFineAdEntity> adCache,
                                    View showAdView, FineAdInfo adInfo, AdListener2 listener) {
        switch (adInfo.showType) {
            case 1:
                load(context, adCache, adInfo, listener, 1, false);
                break;
            default:
                break;
        }
    }

    public static void loadNativeAds(Context context, WeakHashMap<String, BaseFineAdEntity> adCache,
                                     FineAdInfo adInfo, AdListener2 listener, int desiredSize) {
        // A desiredSize below 1 is raised to 1.
        load(context, adCache, adInfo, listener, Math.max(1, desiredSize), true);
    }

    private static void load(Context context, final WeakHashMap<String, BaseFineAdEntity> adCache,
                             final FineAdInfo adInfo, final AdListener2 listener, int count, final boolean asList) {
        FineAdUtil.logDebug("loadMintegralNativeAds, desireSize:" + count);
        // The old entry is dropped before loading, so a failed or empty load leaves nothing cached
        // for the id; unlike the AdMob loader, the old ad is not destroyed here.
        adCache.remove(adInfo.fineAdId);
        Map<String, Object> properties = MBNativeHandler.getNativeProperties(adInfo.placementId);
        // The handler is asked for count campaigns at once, and they all arrive together in one
        // onAdLoaded call.
        properties.put(MBridgeConstans.PROPERTIES_AD_NUM, count);
        final MBNativeHandler handler = new MBNativeHandler(properties, context);
        final List<BaseFineAdEntity> entities = new ArrayList<>();
        handler.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template) {
                for (Campaign campaign : campaigns) {
                    entities.add(new MintegralAdEntity(campaign, adInfo.showType));
                }
                // An empty campaign list goes down the error path, so the listener gets a no-fill
                // error rather than an empty success.
                if (entities.isEmpty()) {
                    onAdLoadError("empty campaigns");
                    return;
                }
                // Only the first campaign is cached, even when the whole list is delivered.
                adCache.put(adInfo.fineAdId, entities.get(0));
                if (listener != null) {
                    // Unlike the AdMob loader, the list is delivered at once with however many
                    // campaigns came, which can be fewer than count.
                    if (asList) {
                        listener.onFineAdLoadSuccess(new ArrayList<>(entities));
                    } else {
                        listener.onFineAdLoadSuccess(entities.get(0));
                    }
                }
            }

            @Override
            public void onAdLoadError(String message) {
                // As with the other networks, every error counts as no-fill.
                FineAdError error = new FineAdError(message);
                error.setNoFill(true);
                FineAdUtil.logDebug("mintegral onError " + error);
                if (listener != null) {
                    listener.onFineAdLoadError(null, error);
                }
            }

            @Override
            public void onAdClick(Campaign campaign) {
                for (BaseFineAdEntity entity : entities) {
                    // Matched by identity against this load's entities only, so a campaign from
                    // another load reports no click here.
                    if (entity.oriEntity == campaign && listener != null) {
                        listener.onFineAdClick(entity);
                    }
                }
            }
        });
        handler.load();
    }
}
