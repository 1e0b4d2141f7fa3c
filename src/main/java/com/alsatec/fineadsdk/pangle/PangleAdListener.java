/*
 * Receives Pangle callbacks for feed loads, reward video loads, errors and native ad interactions,
 * and forwards them to an AdListener2 as load success, load error or click. The entity given
 * through setEntity must be set before a feed load arrives, since its showType is copied to every
 * new PangleAdEntity. After a feed load, the entity becomes the first wrapped ad, so later clicks
 * and errors report that one. Each callback that calls the listener first checks it for null.
 */
package com.alsatec.fineadsdk.pangle;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.alsatec.fineadsdk.FineAdUtil;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;

import java.util.ArrayList;
import java.util.List;

public class PangleAdListener implements TTAdNative.FeedAdListener, TTAdNative.RewardVideoAdListener, TTNativeAd.AdInteractionListener {
    private AdListener2 listener;
    private BaseFineAdEntity entity;

    public PangleAdListener(AdListener2 listener) {
        this.listener = listener;
    }

    /**
     * Every error is treated as no-fill, whatever message is passed.
     */
    boolean isNoFill(String message) {
        FineAdUtil.logDebug("isNoFill onError " + message);
        return true;
    }

    public void setEntity(BaseFineAdEntity entity) {
        this.entity = entity;
    }

    @Override
    public void onAdClicked(View view, TTNativeAd ad) {
        // Body clicks and button clicks both report the stored entity, not an entity built for the
        // clicked ad.
        FineAdUtil.logDebug("PangleAd, " + ad.getTitle() + "clicked");
        if (listener != null)
            listener.onFineAdClick(entity);
    }

    @Override
    public void onAdCreativeClick(View view, TTNativeAd ad) {
        FineAdUtil.logDebug("PangleAd, " + ad.getTitle() + "button clicked");
        if (listener != null)
            listener.onFineAdClick(entity);
    }

    @Override
    public void onAdShow(TTNativeAd ad) {
        FineAdUtil.logDebug("PangleAd, " + ad.getTitle() + "showed");
    }

    @Override
    public void onError(int code, String message) {
        // The message, not the code, becomes the error value, so FineAdError prints it as "error "
        // plus the message.
        FineAdError error = new FineAdError(message);
        error.setNoFill(isNoFill(message));
        FineAdUtil.logDebug("PangleAd, " + "onError " + error + ", error code:" + code);
        if (listener != null)
            listener.onFineAdLoadError(entity, error);
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> ads) {
        FineAdUtil.logDebug("PangleAd,  onAdLoaded: " + ads);
        if (ads != null && ads.size() > 0) {
            List<BaseFineAdEntity> fineAdEntities = new ArrayList<>();
            FineAdUtil.logDebug("PangleAd,  onAdLoaded size: " + ads.size());
            for (TTFeedAd ad : ads) {
                BaseFineAdEntity fineAdEntity = new PangleAdEntity(ad, entity.showType);
                // Each wrapped ad keeps a reference back to this listener in adObject.
                fineAdEntity.adObject = this;
                fineAdEntities.add(fineAdEntity);
            }

            // Example: three feed ads give three entities, the first becomes entity, and one
            // onFineAdLoadSuccess call gets the whole list. A null or empty list never reaches the
            // listener.
            if (listener != null && !fineAdEntities.isEmpty()) {
                entity = fineAdEntities.get(0);
                listener.onFineAdLoadSuccess(fineAdEntities);
            }
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        FineAdUtil.logDebug("PangleAd, onRewardVideoAdLoad:" + ttRewardVideoAd);
        if (listener != null && entity != null) {
            if (entity != null) {
                // The placeholder entity binds the reward video only if it holds no ad yet, and is
                // then passed alone rather than in a list.
                entity.setOriEntity(ttRewardVideoAd);
                listener.onFineAdLoadSuccess(entity);
            }
        }
    }

    @Override
    public void onRewardVideoCached() {
        FineAdUtil.logDebug("PangleAd, onRewardVideoCached:");
    }
}
