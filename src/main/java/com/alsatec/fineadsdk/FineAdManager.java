/*
 * Keeps one process-wide set of ad-slot configs, content (cos) configs and feed id lists, read
 * from three SharedPreferences files when getInstance first creates the instance and later
 * replaced entry by entry through updateAdInfo and updateCosInfo. loadAd and loadAds route a
 * FineAdInfo to a per-sdk loader by its sdkType and pass along the shared weak ad cache; an
 * unknown type is reported to the listener as a no-fill error. Static helpers bind native ad
 * views, load images and report user actions, the last two only through the AdDisplayProvider
 * given to setAdProvider.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.alsatec.fineadsdk.admob.AdMobAdLoader;
import com.alsatec.fineadsdk.callback.AdDisplayProvider;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineCOSInfo;
import com.alsatec.fineadsdk.entities.FineCOSInfoEx;
import com.alsatec.fineadsdk.facebook.FacebookAdLoader;
import com.alsatec.fineadsdk.mintegral.MintegralAdLoader;
import com.alsatec.fineadsdk.network.AdRepository;
import com.alsatec.fineadsdk.pangle.PangleAdManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FineAdManager {

    /**
     * Shared by all static helpers; while it is null, loadImage and reportUserAction do nothing.
     */
    private static AdDisplayProvider adProvider;

    /**
     * Created on the first getInstance call; the static clear methods act only on this instance.
     */
    private static FineAdManager instance;

    /**
     * Slot configs keyed by each config's fineAdvancedAdId, not by its preference key.
     */
    private HashMap<String, FineAdInfoAdvanced> adInfoMap;
    /**
     * Content configs keyed by fineExAdId.
     */
    private HashMap<String, FineCOSInfoEx> cosInfoMap;

    /**
     * Passed to every per-sdk loader; as a WeakHashMap, an entry disappears once its String key is
     * no longer strongly reachable elsewhere.
     */
    private WeakHashMap<String, BaseFineAdEntity> adCache;
    /**
     * Id lists keyed by the preference key they were stored under.
     */
    private HashMap<String, List<String>> feedAdIds;

    public FineAdManager() {
        adInfoMap = new HashMap<>();
        cosInfoMap = new HashMap<>();
        adCache = new WeakHashMap<>();
        feedAdIds = new HashMap<>();
    }

    /**
     * Each reader clears its own map first, so a call replaces the in-memory state instead of
     * merging into it.
     */
    private void loadLocalConfigs(Context context) {
        loadAdConfigsFromLocal(context);
        loadFeedAdConfigsFromLocal(context);
        loadCosConfigsFromLocal(context);
    }

    /**
     * Each preference value is parsed as one JSON FineCOSInfoEx, and empty values are skipped. Any
     * exception, whether a failed parse or a failed cast of a non-String value, ends the loop:
     * entries put before it stay, and later ones, in the order getAll's map yields them, are lost.
     */
    private void loadCosConfigsFromLocal(Context context) {
        cosInfoMap.clear();

        SharedPreferences sharedPreferences = context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE);
        Map<String, ?> objMap = sharedPreferences.getAll();
        if (objMap == null || objMap.isEmpty()) {
            return;
        }

        Gson gson = new Gson();
        try {
            String value;
            for (String key: objMap.keySet()) {
                value = (String)objMap.get(key);
                if (!TextUtils.isEmpty(value)) {
                    FineCOSInfoEx cosInfoEx = gson.fromJson(value, FineCOSInfoEx.class);
                    cosInfoMap.put(cosInfoEx.fineExAdId, cosInfoEx);
                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            FineAdUtil.logDebug("bad local cos data");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as the content configs. recordImpression in FineAdUtil writes updated configs
     * back to this file under fineAdvancedAdId, so the impression counters read here survive a
     * restart.
     */
    private void loadAdConfigsFromLocal(Context context) {
        adInfoMap.clear();

        SharedPreferences sp = context.getSharedPreferences("fine_ad_new_configs",
                Context.MODE_PRIVATE);
        Map<String, ?> objMap = sp.getAll();
        if (objMap == null || objMap.isEmpty()) {
            return;
        }

        Gson gson = new Gson();
        try {
            String value;
            for (String key: objMap.keySet()) {
                value = (String)objMap.get(key);
                if (!TextUtils.isEmpty(value)) {
                    FineAdInfoAdvanced adInfoAdvanced = gson.fromJson(value, FineAdInfoAdvanced.class);
                    adInfoMap.put(adInfoAdvanced.fineAdvancedAdId, adInfoAdvanced);
                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            FineAdUtil.logDebug("bad local ads data");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are JSON arrays of strings; unlike the other two readers, the map key is the
     * preference key itself.
     */
    private void loadFeedAdConfigsFromLocal(Context context) {
        feedAdIds.clear();
        SharedPreferences sp = context.getSharedPreferences(
                "fine_feed_ad_configs", Context.MODE_PRIVATE);
        Map<String, ?> objMap = sp.getAll();
        if (objMap == null || objMap.isEmpty()) {
            return;
        }

        FineAdUtil.logDebug("loadFineFeedAdInfoMapFromLocal :" + objMap);
        Gson gson = new Gson();
        try {
            String value;
            for (String key: objMap.keySet()) {
                value = (String) objMap.get(key);
                if (!TextUtils.isEmpty(value)) {
                    List<String> ids = gson.fromJson(value, new TypeToken<List<String>>() {
                    }.getType());
                    FineAdUtil.logDebug("loadFineFeedAdInfoMapFromLocal :" + key + ", " + ids.toString());
                    feedAdIds.put(key, ids);
                }
            }
        } catch (IllegalStateException ex) {
            FineAdUtil.logDebug("loadFineFeedAdInfoMapFromLocal :" + ex.getLocalizedMessage());
            ex.printStackTrace();
            FineAdUtil.logDebug("bad local feedAdsInfoMap data");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading is left entirely to the provider; without one the view is untouched.
     */
    public static void loadImage(ImageView imageView, String url) {
        if (adProvider != null) {
            adProvider.loadImage(imageView, url);
        }
    }

    public static void setAdProvider(AdDisplayProvider provider) {
        adProvider = provider;
    }

    /**
     * Binds a native ad: adds its options view to the container and registers the views for
     * clicks. Does nothing when nativeAd is null.
     */
    public static void bindAdView(View adView, MediaView mediaView, MediaView icon, List<View> clickable,
                                  ViewGroup adChoicesContainer,
                                  NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        FineAdUtil.logDebug("bindAD adRef:" + nativeAd);
        if (nativeAd != null) {
            // The width comes from a dimen resource and is used only when the container is a
            // RelativeLayout.
            int width = adView.getResources().getDimensionPixelSize(R.dimen.adchoicesview_width);
            AdOptionsView adChoicesView = new AdOptionsView(adView.getContext(), nativeAd, nativeAdLayout);
            adChoicesView.setId(R.id.ad_top_cover);

            // In a RelativeLayout the options view gets a fixed width and is pinned to the
            // parent's right edge; any other container keeps the default layout params from
            // addView.
            if (adChoicesContainer instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                adChoicesContainer.addView(adChoicesView);
                adChoicesView.setLayoutParams(layoutParams);
            } else {
                adChoicesContainer.addView(adChoicesView);
            }
            adChoicesContainer.setVisibility(View.VISIBLE);

            // The overload that takes a clickable list is used only for a non-empty list;
            // otherwise the three-view overload is called.
            if (clickable != null && clickable.size() > 0) {
                nativeAd.registerViewForInteraction(adView, mediaView, icon, clickable);
            } else {
                nativeAd.registerViewForInteraction(adView, mediaView, icon);
            }
        }
    }

    /**
     * Clears the ad cache and slot configs in memory only. The preferences are untouched, and
     * getInstance does not reload them for an existing instance, so getFineAdInfo returns null for
     * every slot until updateAdInfo adds it again. Content configs and feed ids are kept.
     */
    public static void clearCache() {
        if (instance != null) {
            instance.adCache.clear();
            instance.adInfoMap.clear();
        }
    }

    /**
     * Clears content configs only; slot configs and the ad cache stay.
     */
    public static void clearCosData() {
        if (instance != null) {
            FineAdUtil.logInfo("clearCosData, data : " + instance.cosInfoMap);
            instance.cosInfoMap.clear();
        }
    }

    /**
     * Synchronized on the class so only one instance is created; the context of the first call
     * reads the preference files, and later contexts are ignored. Never returns null.
     */
    public static FineAdManager getInstance(Context context) {
        synchronized (FineAdManager.class) {
            if (instance == null) {
                instance = new FineAdManager();
                instance.loadLocalConfigs(context);
            }

            return instance;
        }
    }

    /**
     * Returns the stored object itself, so writes such as the counter copy in FineAdLoader change
     * the shared config; an unknown id gives null.
     */
    public FineAdInfoAdvanced getFineAdInfo(String adId) {
        FineAdUtil.logDebug("getFineAdInfo :" + adId + "," + adInfoMap.get(adId));
        if (adInfoMap.containsKey(adId)) {
            return adInfoMap.get(adId);
        } else {
            return null;
        }
    }

    /**
     * Also returns the stored object; an unknown id gives null.
     */
    public FineCOSInfoEx getFineCOSInfo(String extraId) {
        FineAdUtil.logDebug("getFineCOSInfo :" + extraId + "," + cosInfoMap.get(extraId));

        if (cosInfoMap.containsKey(extraId)) {
            return cosInfoMap.get(extraId);
        } else {
            return null;
        }
    }

    /**
     * Reports only when a provider is set, a context is given and the provider has a non-empty
     * server end point.
     */
    public static void reportUserAction(Context context, FineCOSInfo cosInfo,
                                        int actionType, int versionCode) {
        if (adProvider != null) {
            if (context != null) {
                if (!TextUtils.isEmpty(adProvider.getServerEndPoint())) {
                    AdRepository.reportUserAction(context, adProvider.getServerEndPoint(), adProvider.getUserAgent(context),
                            adProvider.getEventId(context), adProvider.getHeadInfo(context), cosInfo, actionType, versionCode);
                }
            }
        }
    }

    public void setEffectiveTime(int effectiveTime) {
    }

    /**
     * A null context or info returns with no callback, and an exception thrown by a loader is
     * caught here, also with no callback, so in those cases the listener hears nothing. container
     * may be null.
     */
    public void loadAd(Context context, View container, FineAdInfo adInfo,
                       AdListener2 listener) {
        if (context == null || adInfo == null) {
            return;
        }

        try {
            FineAdUtil.logDebug("FineAdManager, load ad : " + adInfo);
            switch (adInfo.sdkType) {
                case 1:
                    // no loader is dispatched for this sdk type
                    break;
                case 2:
                    AdMobAdLoader.dispatchLoad(context, adCache, container, adInfo, listener);
                    break;
                case 3:
                    FacebookAdLoader.dispatchLoad(context, adCache, container, adInfo, listener);
                    break;
                case 8:
                    MintegralAdLoader.dispatchLoad(context, adCache, container, adInfo, listener);
                    break;
                case 9:
                    PangleAdManager.loadAd(context, adCache, container, adInfo, listener);
                    break;
                // Reporting no-fill rather than another error makes FineAdLoader move on to its
                // next item.
                default:
                    if (listener != null) {
                        FineAdError error = new FineAdError("unsupported ad sdk! " + adInfo.sdkType);
                        error.setNoFill(true);
                        listener.onFineAdLoadError(null, error);
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike loadAd there is no context check and no catch, so a loader's exception reaches the
     * caller; a null adInfo returns with no callback.
     */
    public void loadAds(Context context, FineAdInfo adInfo, AdListener2 listener, int desiredSize) {
        if (adInfo == null) {
            return;
        }

        switch (adInfo.sdkType) {
            case 1:
                // no loader is dispatched for this sdk type
                break;
            case 2:
                AdMobAdLoader.loadNativeAds(context, adCache, adInfo, listener, desiredSize);
                break;
            case 3:
                FacebookAdLoader.loadNativeAds(context, adCache, adInfo, listener, desiredSize);
                break;
            case 8:
                MintegralAdLoader.loadNativeAds(context, adCache, adInfo, listener, desiredSize);
                break;
            case 9:
                PangleAdManager.loadNativeAds(context, adCache, adInfo, listener, desiredSize);
                break;
            default:
                if (listener != null) {
                    FineAdError error = new FineAdError("unsupported ad sdk! " + adInfo.sdkType);
                    error.setNoFill(true);
                    listener.onFineAdLoadError(null, error);
                }
                break;
        }
    }

    public void checkCache(Context context) {
        if (adInfoMap != null && adInfoMap.isEmpty()) {
        }
    }

    /**
     * Delegates directly to AdRepository; neither this method nor requestCosInfo touches the maps.
     */
    public void requestAdInfo(Context context, String serverEndPoint, String userAgent, String[] adIds, int versionCode) {
        AdRepository.requestAdInfo(context, serverEndPoint, userAgent, adIds, versionCode);
    }

    public void requestCosInfo(Context context, String serverEndPoint, String userAgent, String[] cosIds, String countryCode, int versionCode) {
        AdRepository.requestCosInfo(context, serverEndPoint, userAgent, cosIds, countryCode, versionCode);
    }

    /**
     * Replaces any entry with the same fineAdvancedAdId, in memory only; writing to preferences is
     * left to the caller, as recordImpression does. Null is ignored.
     */
    public void updateAdInfo(FineAdInfoAdvanced info) {
        if (info == null) {
            return;
        }

        FineAdUtil.logDebug("updateFineAdInfo :" + info.fineAdvancedAdId + " , " + info.place);
        adInfoMap.put(info.fineAdvancedAdId, info);
    }

    /**
     * Same as updateAdInfo, keyed by fineExAdId.
     */
    public void updateCosInfo(FineCOSInfoEx info) {
        if (info == null) {
            return;
        }

        FineAdUtil.logDebug("updateFineAdInfo :" + info.fineExAdId + " , " + info.adType);
        cosInfoMap.put(info.fineExAdId, info);
    }
}
