/*
 * Bridges Facebook ad callbacks to an AdListener2 for one ad entity. The loader normally supplies
 * the entity through setAdEntity before loading. onAdLoaded, onAdClicked and onError then pass
 * bindAd, which ties the incoming ad to that entity, and report success, a click or a FineAdError
 * to the listener. A NativeAdsManager load instead fans out into a list of new entities.
 * Interstitial and rewarded-video lifecycle events go only to listeners that also implement
 * FullScreenAdListener.
 */
package com.alsatec.fineadsdk.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.RewardedVideoAdListener;
import com.alsatec.fineadsdk.FineAdUtil;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.callback.FullScreenAdListener;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdListener implements AdListener, InterstitialAdListener
        , NativeAdListener, RewardedVideoAdListener, NativeAdsManager.Listener {

    /**
     * Receiver of every report; when it is null the callbacks only log.
     */
    AdListener2 listener;
    /**
     * Entity shared by every callback; bindAd creates it with show type 0 if none was set.
     */
    BaseFineAdEntity adEntity;

    public FacebookAdListener(AdListener2 listener) {
        this.listener = listener;
    }

    /**
     * Logs the code but reports every error as no-fill, whatever the code is.
     */
    boolean isNoFill(AdError adError) {
        FineAdUtil.logDebug("isNoFill onError " + adError.getErrorCode());
        return true;
    }

    public void setAdEntity(BaseFineAdEntity entity) {
        this.adEntity = entity;
    }

    // Binds the ad to this listener's entity; false if the entity already holds another ad.
    public boolean bindAd(Object ad) {
        // With no entity a new one is made with show type 0; an entity with no ad adopts this ad
        // by direct assignment, not setOriEntity, so its fields are not filled here.
        if (adEntity == null) {
            adEntity = new FacebookAdEntity(ad, 0);
        } else if (adEntity.oriEntity == null) {
            adEntity.oriEntity = ad;
        } else if (adEntity.oriEntity != ad) {
            return false;
        }
        return true;
    }

    @Override
    public void onAdClicked(Ad ad) {
        FineAdUtil.logDebug("facebook onAdClicked ");
        if (bindAd(ad)) {
            if (listener != null) {
                listener.onFineAdClick(adEntity);
                return;
            }
        }
        // Reached when the ad was rejected or there is no listener; the click becomes an error
        // with code 0 routed through onError, which reports it as a load error.
        AdError error;
        if (listener == null) {
            error = new AdError(0, "null listener");
        } else {
            error = new AdError(0, "another ad " + ad.getPlacementId());
        }
        onError(ad, error);
    }

    @Override
    public void onAdError(AdError adError) {
        FineAdError fineAdError = new FineAdError(adError);
        fineAdError.setNoFill(isNoFill(adError));

        FineAdUtil.logDebug("facebook onError " + fineAdError);
        if (listener != null) {
            listener.onFineAdLoadError(adEntity, fineAdError);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        FineAdUtil.logDebug("facebook onAdLoaded ");
        if (bindAd(ad)) {
            // bindAd succeeded, so the entity holds this same instance and setOriEntity fills its fields.
            adEntity.setOriEntity(ad);
            FineAdUtil.logDebug("after facebook onAdLoaded " +adEntity);
            if (adEntity.oriEntity instanceof InterstitialAd) {
                FineAdUtil.logDebug("show facebook fullscreen ads");
            }

            if (listener != null) {
                listener.onFineAdLoadSuccess(adEntity);
            }
        } else {
            AdError error;
            if (listener == null) {
                error = new AdError(0, "null listener");
            } else {
                error = new AdError(0, "another ad " + ad.getPlacementId());
            }
            onError(ad, error);
        }
    }

    @Override
    public void onAdsLoaded() {
        FineAdUtil.logDebug("facebook onAdsLoaded ");
        // Needs an entity set beforehand that wraps the NativeAdsManager from loadNativeAds;
        // anything else is reported as an error.
        if (adEntity.oriEntity != null && adEntity.oriEntity instanceof NativeAdsManager) {
            NativeAdsManager adsManager = (NativeAdsManager) adEntity.oriEntity;
            List<BaseFineAdEntity> entities = new ArrayList<>();
            int adCount = adsManager.getUniqueNativeAdCount();
            // Takes getUniqueNativeAdCount ads in order; e.g. a count of 3 gives three entities,
            // each inheriting the manager entity's show type, with fields filled by setOriEntity.
            for (int i = 0; i < adCount; i++) {
                NativeAd nativeAd = adsManager.nextNativeAd();
                BaseFineAdEntity entity = new FacebookAdEntity<>(nativeAd,adEntity.showType);
                entity.setOriEntity(nativeAd);
                entities.add(entity);
            }
            FineAdUtil.logDebug("after facebook onAdLoaded, count:" + adCount);
            if (listener != null) {
                listener.onFineAdLoadSuccess(entities);
            }
        }else{
            AdError error;
            if (listener == null) {
                error = new AdError(0, "null listener");
            } else {
                error = new AdError(0, "unknown error");
            }
            onAdError(error);
        }
    }


    @Override
    public void onError(Ad ad, AdError adError) {
        FineAdError fineAdError = new FineAdError(adError);
        fineAdError.setNoFill(isNoFill(adError));

        FineAdUtil.logInfo("facebook onError " + fineAdError);
        // Binds the ad first so an error arriving before any entity exists still reports a
        // non-null entity; a false result is ignored.
        bindAd(ad);
        if (listener != null) {
            listener.onFineAdLoadError(adEntity, fineAdError);
        }
    }


    @Override
    public void onInterstitialDismissed(Ad ad) {
        FineAdUtil.logDebug("facebook onInterstitialDismissed");
        // Destroys the shown interstitial and clears the reference, so the entity no longer holds
        // it and a later bindAd on this listener would adopt a new ad.
        if (adEntity.oriEntity instanceof InterstitialAd) {
            ((InterstitialAd) adEntity.oriEntity).destroy();
            adEntity.oriEntity = null;
        }

        if (listener != null) {
            // Full-screen events need the wider FullScreenAdListener; a plain AdListener2 gets
            // nothing.
            if (listener instanceof FullScreenAdListener) {
                ((FullScreenAdListener) listener).onInterstitialDismissed();
            }
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        FineAdUtil.logDebug("facebook onInterstitialDisplayed");
        if (listener != null) {
            if (listener instanceof FullScreenAdListener) {
                ((FullScreenAdListener) listener).onInterstitialShown();
            }
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        FineAdUtil.logDebug("facebook onLoggingImpression ");
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void onRewardedVideoClosed() {
        FineAdUtil.logDebug("facebook onRewardedVideoClosed");
        if (listener != null) {
            if (listener instanceof FullScreenAdListener) {
                ((FullScreenAdListener) listener).onRewardedVideoClosed();
            }
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        FineAdUtil.logDebug("facebook onRewardedAdCompleted");
        if (listener != null) {
            if (listener instanceof FullScreenAdListener) {
                ((FullScreenAdListener) listener).onRewardedVideoCompleted();
            }
        }
    }
}
