/*
 * Loads one ad slot's items through FineAdManager and forwards the results to the caller's
 * AdListener2. It picks an item from the slot's config by a rotating entry index (adIndex) and an
 * item index (position), then acts as the listener for that load. On a no-fill error it advances
 * position and retries, walking the item list until an ad loads or no usable item is left. The
 * five-argument constructor turns on batch mode: loadNetAds requests desireSize native ads and,
 * while multiLoading is set, single successes are gathered in multiAds and delivered as one list.
 * Each notify helper clears context, which stops any further retry.
 */
package com.alsatec.fineadsdk;

import android.content.Context;

import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.callback.FullScreenAdListener;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineAdInfoEx;

import java.util.ArrayList;
import java.util.List;

public class FineAdLoader implements AdListener2, FullScreenAdListener {

    /**
     * The caller's receiver for every result and click; once release sets it to null, callbacks
     * still arrive here but are dropped.
     */
    private AdListener2 listener;
    private String adId;
    /**
     * Chooses the FineAdInfoEx entry, taken modulo the entry count in getCurrentAdInfo: a start
     * index of 5 with 3 entries picks the entry at index 2.
     */
    private int adIndex;
    /**
     * Index into the chosen entry's adItems; it starts at 0 and rises by one on each no-fill, and
     * once it passes the last item getCurrentAdInfo returns null and loading stops.
     */
    private int position;
    /**
     * Held only until a result is reported: each notify helper sets it to null, after which
     * loadNetAd and loadNetAds return false, so it also marks the load as finished.
     */
    private Context context;
    /**
     * Ads gathered one at a time during batch collection; created on the first success and reset
     * to null once the list is delivered.
     */
    private List<BaseFineAdEntity> multiAds;

    /**
     * When set, notifySuccessList passes each delivered list to this callback after the main
     * listener.
     */
    public interface AdsListCallback {
        void onAdsLoaded(List<BaseFineAdEntity> ads);
    }

    private AdsListCallback adsListener;

    private final boolean isMulti;
    /**
     * Set to true only by loadNetAds after it dispatches an item whose sdkType is 1, and cleared
     * by loadNetAd and on failures; while it and isMulti are both true, single successes are
     * gathered and errors take the batch branch of onFineAdLoadError.
     */
    private boolean multiLoading;
    /**
     * Batch size passed to loadAds; collection completes when multiAds holds exactly this many
     * ads. It is zero in single mode.
     */
    private int desireSize;

    private boolean isMultiSupported(FineAdInfo info) {
        // Only native ads (showType 1) of these sdk types can be loaded in batches
        if (info.showType == 1) {
            switch (info.sdkType) {
                case 2:
                case 1:
                case 3:
                case 8:
                case 9:
                    return true;
                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * Resolves the item at entry adIndex % entryCount and index position, and returns null when
     * the config is missing, either list is missing or empty, or position is out of range; e.g.
     * adIndex 4 with 3 entries and position 1 gives the second item of the entry at index 1. The
     * returned object is the one stored in the manager's config, so the counter copy below changes
     * that stored item.
     */
    private FineAdInfo getCurrentAdInfo(FineAdManager manager, String adId) {
        FineAdInfoAdvanced adInfo = manager.getFineAdInfo(adId);
        if (adInfo != null && adInfo.adInfoExItems != null && adInfo.adInfoExItems.size() > 0) {
            FineAdInfoEx adInfoEx = adInfo.adInfoExItems.get(adIndex % adInfo.adInfoExItems.size());
            if (adInfoEx != null && adInfoEx.adItems != null && adInfoEx.adItems.size() > 0) {
                if (position < 0 || position >= adInfoEx.adItems.size()) {
                    return null;
                }
                FineAdInfo item = adInfoEx.adItems.get(position);
                // canShowAd reads the counters that recordImpression keeps on the advanced config
                item.curFrequency = adInfo.curFrequency;
                item.lastTime = adInfo.lastTime;
                return item;
            }
        }

        return null;
    }

    /**
     * Always reads entry 0, item 0, ignoring rotation and position, and unlike getCurrentAdInfo it
     * does not copy the slot counters onto the item.
     */
    public static FineAdInfo getFirstAdInfo(FineAdManager manager, String adId) {
        FineAdInfoAdvanced adInfo = manager.getFineAdInfo(adId);
        if (adInfo != null && adInfo.adInfoExItems != null && adInfo.adInfoExItems.size() > 0) {
            FineAdInfoEx adInfoEx = adInfo.adInfoExItems.get(0);
            if (adInfoEx != null && adInfoEx.adItems != null && adInfoEx.adItems.size() > 0) {
                return adInfoEx.adItems.get(0);
            }
        }

        return null;
    }

    public FineAdLoader(Context context, String adId, int startIndex, AdListener2 listener) {
        this.adId = adId;
        this.listener = listener;
        this.context = context;
        this.adIndex = startIndex;
        this.position = 0;
        this.desireSize = 0;
        this.isMulti = false;
        this.multiLoading = false;
        this.adsListener = null;
    }

    /**
     * Batch mode: retries go through loadNetAds, and desire becomes the batch size.
     */
    public FineAdLoader(Context context, String adId, int startIndex, AdListener2 listener, int desire) {
        this.adId = adId;
        this.listener = listener;
        this.context = context;
        this.adIndex = startIndex;
        this.position = 0;
        this.desireSize = desire;
        this.isMulti = true;
        this.multiLoading = false;
        this.adsListener = null;
    }

    /**
     * Clearing context before calling out ends the load, so a later no-fill cannot start another
     * request.
     */
    private void notifySuccess(BaseFineAdEntity ad) {
        context = null;
        if (listener != null) {
            listener.onFineAdLoadSuccess(ad);
        }
    }

    private void notifySuccessList(List<BaseFineAdEntity> ads) {
        context = null;
        if (listener != null) {
            listener.onFineAdLoadSuccess(ads);
        }
        if (adsListener != null) {
            adsListener.onAdsLoaded(ads);
        }
    }

    private void notifyError(BaseFineAdEntity ad, FineAdError error) {
        context = null;
        if (listener != null) {
            listener.onFineAdLoadError(ad, error);
        }
    }

    @Override
    public void onFineAdClick(BaseFineAdEntity ad) {
        if (listener != null) {
            listener.onFineAdClick(ad);
        }
    }

    @Override
    public void onFineAdLoadError(BaseFineAdEntity ad, FineAdError error) {
        FineAdUtil.logError("onFineAdLoadError, error:" + error + ", notFill:" + error.isNoFill() + ", position:" + position);
        if (multiLoading && isMulti) {
            // Ads already gathered take precedence over the error: e.g. with desireSize 3 and two
            // ads collected, those two are delivered as a success list.
            if (multiAds != null && multiAds.size() > 0) {
                // on interrupt
                notifySuccessList(multiAds);
                multiAds = null;
            } else {
                if (context == null) {
                    FineAdUtil.logWarning("empty error!");
                    return;
                }
                // No-fill moves on to the next item and retries in batch mode. Any other error
                // ends collection. A failed retry that already reported (context cleared) is not
                // reported twice.
                if (error != null && error.isNoFill()) {
                    position++;

                    if (!loadNetAds() && context != null) {
                        notifyError(ad, error);
                    } else {
                        FineAdUtil.logError("retry load ads");
                    }
                } else {
                    notifyError(ad, error);
                    multiLoading = false;
                }
            }
        } else {
            // Outside batch collection, a no-fill retries the next item in the loader's own mode;
            // e.g. a no-fill at position 0 loads position 1.
            if (error != null && error.isNoFill()) {
                position++;
                FineAdUtil.logError("NotFill start try");

                boolean success = false;
                if (isMulti) {
                    success = loadNetAds();
                } else {
                    success = loadNetAd();
                }

                // loadNetAds reports its own failure, which clears context.
                if (!success && context != null) {
                    notifyError(ad, error);
                } else {
                    FineAdUtil.logError("retry load ads");
                }
            } else {
                // Any error other than no-fill ends the load at once, with no retry.
                notifyError(ad, error);
                multiLoading = false;
            }
        }
    }

    @Override
    public void onFineAdLoadSuccess(BaseFineAdEntity ad) {
        // The list is delivered only when its count equals desireSize; e.g. with desireSize 3 it
        // is passed on after the third success, and the next success starts a fresh list.
        if (multiLoading && isMulti) {
            if (multiAds == null) {
                multiAds = new ArrayList<>();
            }

            multiAds.add(ad);

            if (desireSize == multiAds.size()) {
                notifySuccessList(multiAds);
                multiAds = null;
            }
        } else {
            notifySuccess(ad);
        }
    }

    /**
     * A ready list goes straight to notifySuccessList, whatever the mode.
     */
    @Override
    public void onFineAdLoadSuccess(List<BaseFineAdEntity> ads) {
        notifySuccessList(ads);
    }

    /**
     * Returns true only when a load was handed to the manager; it returns false when context is
     * null, no item exists at position, or canShowAd refuses, and in those cases it reports
     * nothing itself. Clearing multiLoading first makes successes forward one at a time. The
     * manager reports unsupported sdk types synchronously as no-fill, so this call can recurse
     * through onFineAdLoadError to the next position before it returns.
     */
    public boolean loadNetAd() {
        FineAdUtil.logError("loadNetAD adId:" + adId + ", position: " + position);
        if (context == null) {
            FineAdUtil.logInfo("bad request! context null!");
            return false;
        }

        multiLoading = false;

        FineAdManager manager = FineAdManager.getInstance(context);
        if (manager != null) {
            FineAdInfo adInfo = getCurrentAdInfo(manager, adId);
            if (adInfo != null) {
                FineAdUtil.logDebug("loadNetAD info:" + adInfo);

                if (FineAdUtil.canShowAd(context, adInfo)) {
                    manager.loadAd(context, null, adInfo, this);

                    return true;
                }
            } else {
                FineAdUtil.logError("error! FineAdInfo null!");
            }
        }

        return false;
    }

    /**
     * Unlike loadNetAd, it reports a missing or non-batch item itself through notifyError, which
     * clears context, while a canShowAd refusal returns false with no report. multiLoading is
     * assigned only after loadAds returns, so any callback made during that call sees the earlier
     * value.
     */
    public boolean loadNetAds() {
        FineAdUtil.logError("loadNetADs adId:" + adId + ", position: " + position + ", desireSize:" + desireSize);
        if (context == null) {
            FineAdUtil.logInfo("bad request! context null!");
            return false;
        }

        FineAdManager manager = FineAdManager.getInstance(context);
        if (manager != null) {
            FineAdInfo adInfo = getCurrentAdInfo(manager, adId);

            FineAdUtil.logDebug("loadNetADs info:" + adInfo);

            if (adInfo == null || !isMultiSupported(adInfo)) {
                FineAdUtil.logError("error! FineAdInfo null or not support multi");
                notifyError(null, new FineAdError("FineAdInfo null or not support multi"));
            } else {
                if (FineAdUtil.canShowAd(context, adInfo)) {
                    manager.loadAds(context, adInfo, this, desireSize);

                    if (adInfo.sdkType == 1) {
                        multiLoading = true;
                    } else {
                        multiLoading = false;
                    }

                    return true;
                }
            }
        }

        multiLoading = false;
        return false;
    }

    /**
     * Only the listener is dropped; context and position remain, so a pending no-fill can still
     * start the next load.
     */
    public void release() {
        listener = null;
    }

    /**
     * The four full-screen events are forwarded only when the listener also implements
     * FullScreenAdListener; any other listener gets nothing.
     */
    @Override
    public void onInterstitialShown() {
        if (null != listener && listener instanceof FullScreenAdListener) {
            ((FullScreenAdListener)listener).onInterstitialShown();
        }
    }

    @Override
    public void onInterstitialDismissed() {
        if (null != listener && listener instanceof FullScreenAdListener) {
            ((FullScreenAdListener)listener).onInterstitialDismissed();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (null != listener && listener instanceof FullScreenAdListener) {
                ((FullScreenAdListener)listener).onRewardedVideoCompleted();
        }
    }

    @Override
    public void onRewardedVideoClosed() {
        if (null != listener && listener instanceof FullScreenAdListener) {
            ((FullScreenAdListener)listener).onRewardedVideoClosed();
        }
    }
}
