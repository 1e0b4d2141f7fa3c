/*
 * Connects the app to an ad SDK: a process-wide singleton loads ads and ad metadata through the
 * SDK and reports display and click events to the app's API. The static initAdConfig runs its
 * setup once: it requests ad info and cos info, then installs a display provider that supplies the
 * device id, user agent, server endpoint and Glide image loading. Events pass through buildAdInfo,
 * which turns entities of types 8, 3, 2 and 9 into value objects. recordAdEvent and
 * cacheAdEntities buffer these in pendingEvents and upload them in batches, while sendAdEvent and
 * reportClick upload one event at once. Uploads run on an IO thread, and their result or error is
 * only logged.
 */
package news.buzzgo.core.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.alsatec.fineadsdk.Type2AdEvents;
import com.alsatec.fineadsdk.Type3AdEvents;
import com.alsatec.fineadsdk.Type8AdEvents;
import com.alsatec.fineadsdk.Type9AdEvents;
import com.alsatec.fineadsdk.callback.AdDisplayProvider;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineADInfoListVo;
import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.FineAdLoader;
import com.alsatec.fineadsdk.FineAdManager;
import news.buzzgo.core.device.AppInstallChecker;

import java.util.ArrayList;
import java.util.List;

import app.debug.log.AppLog;
import news.buzzgo.core.App;
import news.buzzgo.core.api.ApiClient;
import com.alsatec.fineadsdk.entities.ServerResponse;
import news.buzzgo.core.device2.DeviceIds;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.util.AppHelper;
import news.buzzgo.core.util.FileUtils;

public class AdManager {

    /**
     * Application context taken from the first caller, so the singleton does not keep an Activity
     * alive.
     */
    private Context context;
    private static AdManager instance;

    /**
     * SDK instance that getSdkType, getShowType and hasAd query for per-id ad configuration.
     */
    private FineAdManager adSdk;

    private AdManager(Context context) {
        this.context = context.getApplicationContext();
        adSdk = FineAdManager.getInstance(this.context);
    }

    /**
     * Synchronized so that concurrent first calls create one instance; the context passed to any
     * later call is ignored.
     */
    public static synchronized AdManager getInstance(Context context) {
        if(instance == null){
            instance = new AdManager(context);
        }
        return  instance;
    }

    /**
     * Set only after the SDK has been configured, so a call made while offline leaves it false and
     * a later call retries the setup.
     */
    private static boolean initialized = false;
    public static void initAdConfig(Context context) {
        AppLog.debug("FA initDataConfig:"+initialized);
        if(!initialized && AppInstallChecker.isNetworkAvailable(context)) {
            // Both requests use the same server base and user agent; the second one also carries
            // the user's locale from App.
            FineAdManager.getInstance(context).requestAdInfo(context, AdConfig.server("http://ads.example/Ads/"), FileUtils.getUserAgent(), AdConfig.FA_AD_IDS, 103);

            String locale = App.getInstance().getUserLocale();
            FineAdManager.getInstance(context).requestCosInfo(context, AdConfig.server("http://ads.example/Ads/"), FileUtils.getUserAgent(), AdConfig.COS_IDS, locale, 103);

            // Installed once per process together with the requests; the SDK calls back into this
            // provider for ids, headers, endpoint and image loading.
            FineAdManager.setAdProvider(new AdDisplayProvider() {
                @Override
                public String getEventId(Context context) {
                    return DeviceIds.getDeviceId(context);
                }

                @Override
                public String getUserAgent(Context context) {
                    return FileUtils.getUserAgent();
                }

                @Override
                public String getHeadInfo(Context context) {
                    return "";
                }

                @Override
                public void loadImage(ImageView imageView, String url) {
                    // Glide is bound to the context passed to initAdConfig, not to this callback's
                    // parameter. URLs with no usable extension fall back to the bitmap branch
                    // because the default is false.
                    if (isGifUrl(url, false)) {
                        Glide.with(context).asGif()
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                .load(url)
                                .into(imageView);
                    } else {
                        Glide.with(context)
                                .asBitmap()
                                .load(url)
                                .into(imageView);
                    }
                }

                @Override
                public String getServerEndPoint() {
                    // Returns the same endpoint the two requests above were sent to.
                    return AdConfig.server("http://ads.example/Ads/");
                }
            });
            initialized = true;
        }
    }

    /**
     * Looks only at the text after the last dot, ignoring case: "banner.GIF" gives ".GIF", which
     * lowercases to ".gif", so the result is true. For "pic.png" it is false. A name with no dot,
     * or whose only dot is at index 0 such as ".gif", returns defaultValue.
     */
    public static boolean isGifUrl(String url,boolean defaultValue) {
        int dotIndex = url.lastIndexOf(".");
        if (dotIndex < 1) {
            return defaultValue;
        }
        String fileExtName = url.substring(dotIndex);
        if(fileExtName.toLowerCase().equals(".gif")){
            return  true;
        }
        return false;
    }

    /**
     * Buffer shared by recordAdEvent, cacheAdEntities and flushPendingEvents. Flushing replaces it
     * with a new list instead of clearing it.
     */
    private List<FineADInfoVo> pendingEvents = new ArrayList<>();
    /**
     * Holds at most one buffered record per eventId: a repeat event only updates the click flag of
     * the record already queued. An empty eventId throws IllegalStateException, whereas
     * cacheAdEntities skips such entities.
     */
    public void recordAdEvent(BaseFineAdEntity adEntity, Boolean click) {
        String eventId = adEntity.eventId;
        if(TextUtils.isEmpty(eventId)) {
            throw new IllegalStateException("FineAdEntity eventId is null");
        }

        FineADInfoVo adInfo = null;
        for(FineADInfoVo record : pendingEvents) {
            if(eventId.equals(record.getEventId())) {
                adInfo = record;
                break;
            }
        }
        if(adInfo != null) {
            adInfo.setClick(click);
        } else {
            // Entities of unsupported types give null; they are neither queued nor counted toward
            // the batch size.
            adInfo = buildAdInfo(adEntity, click);
            if (adInfo != null) {
                pendingEvents.add(adInfo);
                // With 9 records already queued, the tenth new one brings the size to 10 and sends
                // all of them in one upload.
                if(pendingEvents.size() >= 10) {
                    flushPendingEvents();
                }
            }
        }
    }

    /**
     * Queues every entity that has an eventId with click false and does not look for existing
     * records. The size is checked once, after the loop, so one batch can exceed ten: 8 queued
     * plus 5 new gives 13, all sent together.
     */
    public void cacheAdEntities(List<BaseFineAdEntity> adEntities){
        for(BaseFineAdEntity adEntity : adEntities) {
            if(TextUtils.isEmpty(adEntity.eventId)) {
                continue;
            }
            FineADInfoVo adInfoVo = buildAdInfo(adEntity, false);
            if(adInfoVo != null) {
                pendingEvents.add(adInfoVo);
            }
        }
        if(pendingEvents.size() >= 10) {
            flushPendingEvents();
        }
    }

    /**
     * Sends the whole list in one request together with the user's session token and country. No
     * retry or requeue happens; the response or error is only logged on the main thread.
     */
    public void sendAdInfoList(List<FineADInfoVo> adInfoVos) {
        String sessionToken = UserManager.getInstance().getToken();
        String countryCode = AppHelper.getUserCountry(context);

        AppLog.info("doSendAdEventList, size:" + adInfoVos.size());
        ApiClient.getService().uploadAdsDisplay(new FineADInfoListVo(adInfoVos, sessionToken, countryCode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        AppLog.info("postADInfoList onNext, serverResponse:" + serverResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info("postADInfoList, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Returns the first list element with the same adType whose type-specific isSameAd accepts the
     * pair. It returns null when none matches, and for types other than 8, 3, 2 and 9, which are
     * never compared.
     */
    public BaseFineAdEntity findSameAdEntity(BaseFineAdEntity adEntity, List<BaseFineAdEntity> fineADEntities) {
        BaseFineAdEntity match = null;
        for (BaseFineAdEntity fineADEntity : fineADEntities) {
            if (fineADEntity.adType == adEntity.adType) {
                if (fineADEntity.adType == 8) {
                    if (Type8AdEvents.isSameAd(fineADEntity, adEntity)) {
                        match = fineADEntity;
                        AppLog.verbose("findSameFineAdEntity, " + match);
                        return match;
                    }
                }
                else if (fineADEntity.adType == 3) {
                    if (Type3AdEvents.isSameAd(fineADEntity, adEntity)) {
                        match = fineADEntity;
                        AppLog.verbose("findSameFineAdEntity, " + match);
                        return match;
                    }
                }
                else if (fineADEntity.adType == 2) {
                    if (Type2AdEvents.isSameAd(fineADEntity, adEntity)) {
                        match = fineADEntity;
                        AppLog.verbose("findSameFineAdEntity, " + match);
                        return match;
                    }
                }
                else if (fineADEntity.adType == 9) {
                    if (Type9AdEvents.isSameAd(fineADEntity, adEntity)) {
                        match = fineADEntity;
                        AppLog.verbose("findSameFineAdEntity, " + match);
                        return match;
                    }
                }
            }
        }
        return match;
    }

    /**
     * Reads the first ad info the loader finds for this id; -1000 is returned when there is none.
     */
    public int getSdkType(String adId) {
        FineAdInfo fineAdInfo = FineAdLoader.getFirstAdInfo(adSdk, adId);
        if (fineAdInfo != null) {
            return fineAdInfo.sdkType;
        }
        return -1000;
    }

    /**
     * Uses the SDK's advanced info for the id and returns -100 when there is none.
     */
    public int getShowType(String adId) {
        FineAdInfoAdvanced fineAdInfo = adSdk.getFineAdInfo(adId);
        if (fineAdInfo != null) {
            return fineAdInfo.showType;
        }
        return -100;
    }

    /**
     * Dispatches on adType to the matching event helper; any other type returns null, and callers
     * treat that as nothing to report.
     */
    public FineADInfoVo buildAdInfo(BaseFineAdEntity adEntity, boolean click) {
        if (adEntity.adType == 8) {
            return Type8AdEvents.toInfoVo(click, adEntity);
        } else if (adEntity.adType == 3) {
            return Type3AdEvents.toInfoVo(click, adEntity);
        } else if (adEntity.adType == 2) {
            return Type2AdEvents.toInfoVo(click, adEntity);
        } else if (adEntity.adType == 9) {
            return Type9AdEvents.toInfoVo(click, adEntity);
        }
        return null;
    }

    /**
     * A null or empty id is rejected before the SDK is consulted.
     */
    public boolean hasAd(String adId) {
        return !TextUtils.isEmpty(adId) && adSdk.getFineAdInfo(adId) != null;
    }

    /**
     * Applies the same per-type comparison as findSameAdEntity to a single pair, passing
     * fineADEntity first. Differing or unsupported types give false.
     */
    public boolean isSameAd(BaseFineAdEntity adEntity, BaseFineAdEntity fineADEntity) {
        if (fineADEntity.adType == adEntity.adType) {
            if (fineADEntity.adType == 8) {
                if (Type8AdEvents.isSameAd(fineADEntity, adEntity)) {
                    AppLog.verbose("findSameFineAdEntity, " + fineADEntity);
                    return true;
                }
            } else if (fineADEntity.adType == 3) {
                if (Type3AdEvents.isSameAd(fineADEntity, adEntity)) {
                    AppLog.verbose("findSameFineAdEntity, " + fineADEntity);
                    return true;
                }
            } else if (fineADEntity.adType == 2) {
                if (Type2AdEvents.isSameAd(fineADEntity, adEntity)) {
                    AppLog.verbose("findSameFineAdEntity, " + fineADEntity);
                    return true;
                }
            } else if (fineADEntity.adType == 9) {
                if (Type9AdEvents.isSameAd(fineADEntity, adEntity)) {
                    AppLog.verbose("findSameFineAdEntity, " + fineADEntity);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new loader is created for each call; the result is whatever the loader's loadNetAd
     * returns.
     */
    public boolean loadNetAd(String adId, AdListener2 adListener) {
        AppLog.debug("loadNetAD adId:" + adId + ", adShowTimes:");
        FineAdLoader fineAdLoader = new FineAdLoader(context, adId, 0, adListener);
        return fineAdLoader.loadNetAd();
    }

    public boolean loadNetAds(String adId, int count, AdListener2 adListener) {
        AppLog.debug("loadNetADs adId:" + adId + ", adShowTimes:");
        // Same as loadNetAd, but passes count to a loader that requests several ads.
        FineAdLoader fineAdLoader = new FineAdLoader(context, adId, 0, adListener, count);
        return fineAdLoader.loadNetAds();
    }

    /**
     * Uploads a single event at once, bypassing pendingEvents; null input is logged and nothing is
     * sent.
     */
    public void sendAdEvent(FineADInfoVo fineADInfoVo) {
        AppLog.info("sendAdEvent, " + fineADInfoVo);
        if (fineADInfoVo == null) {
            AppLog.info("sendAdEvent getADInfoVo null! ");
            return;
        }
        String sessionToken = UserManager.getInstance().getToken();
        String countryCode  = AppHelper.getUserCountry(context);

        AppLog.info("sendAdEvent, info:" + fineADInfoVo);
        List<FineADInfoVo> adInfoVos = new ArrayList<>();
        adInfoVos.add(fineADInfoVo);
        ApiClient.getService().uploadAdsDisplay(new FineADInfoListVo(adInfoVos, sessionToken, countryCode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        AppLog.info("postADInfo onNext, serverResponse:" + serverResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info("postADInfo, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Unlike recordAdEvent, this neither queues nor deduplicates: each call sends at once.
     */
    public void reportClick(BaseFineAdEntity adEntity, boolean click) {
        AppLog.info("sendAdEvent, click:" + click);
        // An unsupported adType yields null, so nothing is sent.
        FineADInfoVo fineADInfoVo = buildAdInfo(adEntity, click);
        if (fineADInfoVo != null) {
            sendAdEvent(fineADInfoVo);
        }
    }

    /**
     * An empty buffer sends no request. Otherwise the current list goes to the upload, and the
     * field then points to a new list, so later events never alter the list being sent.
     */
    public void flushPendingEvents() {
        if(pendingEvents.size() == 0) {
            return;
        }
        sendAdInfoList(pendingEvents);
        pendingEvents = new ArrayList<>();
    }
}
