/*
 * Fetches ad and COS configurations from the ad server with Retrofit and RxJava2, and posts user
 * actions. Every request builds a fresh Retrofit client whose OkHttp interceptor adds the
 * User-Agent header. Ad and COS responses are flattened on an io thread: each inner item gets a
 * composite id card and fields copied from its parent. The results then go, on the main thread, to
 * saveAdInfos or saveCosInfos, which replace the SharedPreferences store and the FineAdManager
 * caches and carry per-ad counters over from the previous data where they still apply. Failures
 * are only logged.
 */
package com.alsatec.fineadsdk.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.alsatec.fineadsdk.FineAdUtil;
import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineAdInfoEx;
import com.alsatec.fineadsdk.entities.FineCOSInfo;
import com.alsatec.fineadsdk.entities.FineCOSInfoEx;
import com.alsatec.fineadsdk.entities.ServerResponse;
import com.alsatec.fineadsdk.entities.UserActionRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdRepository {

    /**
     * Joins ids with commas and no trailing comma, so {"3","7","9"} gives "3,7,9", a single id
     * gives itself and an empty array gives "". ids must be non-null; both callers return early on
     * null or empty.
     */
    private static String joinIds(String[] ids) {
        String idStr = "";
        int idLength = ids.length;

        for (int i = 0; i < idLength; i++) {
            // The comma goes after every element except the last.
            if (i != idLength - 1) {
                idStr += (ids[i] + ",");
            } else {
                idStr += ids[i];
            }
        }
        return idStr;
    }

    /**
     * Posts one user action with the given head info. The response, or the error, is only logged.
     */
    public static void reportUserAction(Context context, String serverEndPoint, String userAgent, final String eventId, String headInfo, FineCOSInfo cosInfo, int actionType, int versionCode) {
        // A new Retrofit client is built for each report, so the endpoint and user agent passed in
        // apply to this call only.
        Retrofit retrofit = createRetrofit(serverEndPoint, userAgent);
        FineAdApi apiInterface = retrofit.create(FineAdApi.class);
        UserActionRequest request = new UserActionRequest();
        request.appVersion = versionCode;
        // cosInfo must be non-null; only its fineAdId is sent, as the request's adId.
        request.adId = Integer.valueOf(cosInfo.fineAdId);
        request.packageName = context.getPackageName();
        request.actionType = actionType;
        request.eventId = eventId;
        // headInfo is sent as the head_info header. There is subscribeOn(io) but no observeOn, so
        // both logging consumers run off the main thread.
        apiInterface.postUserAction(headInfo, request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        FineAdUtil.logDebug("collectUserAction success. serverResponse:" + serverResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FineAdUtil.logDebug("collectUserAction onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Fetches ad configurations for the given booth ids and hands the result to saveAdInfos on the
     * main thread. It does nothing when ids is null or empty, or when no network is available.
     */
    public static void requestAdInfo(final Context context, String serverEndPoint, String userAgent, String[] ids, int versionCode) {
        if (ids == null || ids.length == 0) {
            return;
        }

        if (!FineAdUtil.isNetworkAvailable(context)) {
            return;
        }

        // joinIds runs twice, once for this log line and once for the query parameter; both give
        // the same string.
        FineAdUtil.logDebug("requestServerAdInfo,  adIds: " + joinIds(ids));

        Retrofit retrofit = createRetrofit(serverEndPoint, userAgent);
        FineAdApi apiInterface = retrofit.create(FineAdApi.class);
        apiInterface.getEarnAds(joinIds(ids),
                context.getPackageName(), versionCode)

                .map(new Function<ServerResponse<List<FineAdInfoAdvanced>>, List<FineAdInfoAdvanced>>() {

                    @Override
                    public List<FineAdInfoAdvanced> apply(ServerResponse<List<FineAdInfoAdvanced>> serverResponse) {
                        // Starts out empty, so any status other than 1 yields an empty list, and
                        // saveAdInfos then clears every stored ad config.
                        List<FineAdInfoAdvanced> adInfos = new ArrayList<>();
                        if (serverResponse.getStatus() == 1) {
                            List<FineAdInfoAdvanced> data = serverResponse.getData();
                            // For status 1, each FineAdInfo inherits showType, frequency and
                            // timeSpace from its FineAdInfoAdvanced parent. Its id card joins the
                            // three ids with "____": advanced "A", ex "B" and ad "C" give
                            // "A____B____C". Null inner lists are skipped.
                            for (FineAdInfoAdvanced advanced : data) {
                                List<FineAdInfoEx> adInfoExItems = advanced.adInfoExItems;
                                if (adInfoExItems != null) {
                                    for (FineAdInfoEx fineAdInfoEx : adInfoExItems) {
                                        List<FineAdInfo> items = fineAdInfoEx.adItems;
                                        if (items != null) {
                                            for (FineAdInfo fineAdInfo : items) {
                                                fineAdInfo.showType = advanced.showType;
                                                fineAdInfo.fineAdIdCard = advanced.fineAdvancedAdId + "____" + fineAdInfoEx.fineExAdId + "____" + fineAdInfo.fineAdId;
                                                fineAdInfo.frequency = advanced.frequency;
                                                fineAdInfo.timeSpace = advanced.timeSpace;
                                            }
                                        }
                                    }
                                }
                            }
                            // The server's own list is returned, with its items changed in place.
                            adInfos = data;
                        }

                        return adInfos;
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FineAdInfoAdvanced>>() {
                    @Override
                    public void accept(List<FineAdInfoAdvanced> adInfos) throws Exception {
                        FineAdUtil.logError("requestServerAdInfo :" + adInfos.size());
                        // The whole save, including its synchronous SharedPreferences commit, runs
                        // on the main thread.
                        saveAdInfos(context, adInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FineAdUtil.logError("requestServerAdInfo onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Same flow as requestAdInfo, but for COS offers. It sends the literal "all" as packageName
     * and countryCode as locale, and stores the result with saveCosInfos.
     */
    public static void requestCosInfo(final Context context, String serverEndPoint, String userAgent, String[] cosIds, String countryCode, int versionCode) {

        if (cosIds == null || cosIds.length == 0) {
            return;
        }

        if (!FineAdUtil.isNetworkAvailable(context)) {
            return;
        }

        FineAdUtil.logDebug("requestServerCOSInfo,  cosIds: " + joinIds(cosIds));
        Retrofit retrofit = createRetrofit(serverEndPoint, userAgent);
        FineAdApi apiInterface = retrofit.create(FineAdApi.class);
        apiInterface.getCosOffers("all", joinIds(cosIds), versionCode, countryCode)

                .map(new Function<ServerResponse<List<FineCOSInfoEx>>, List<FineCOSInfoEx>>() {
                    @Override
                    public List<FineCOSInfoEx> apply(ServerResponse<List<FineCOSInfoEx>> serverResponse) {
                        FineAdUtil.logError("requestServerCOSInfo,  getStatus: " + serverResponse.getStatus());
                        List<FineCOSInfoEx> cosInfos = new ArrayList<>();
                        // Any status other than 1 yields an empty list, which makes saveCosInfos
                        // clear all COS data.
                        if (serverResponse.getStatus() == 1) {
                            List<FineCOSInfoEx> data = serverResponse.getData();
                            // Each COS item gets its parent's adType and the id card
                            // "exId____adId". saveCosInfos matches on that id card to carry click
                            // counts over.
                            for (FineCOSInfoEx ex : data) {
                                List<FineCOSInfo> items = ex.adItems;
                                if (items != null) {
                                    for (FineCOSInfo cosInfo : items) {
                                        cosInfo.adType = ex.adType;
                                        cosInfo.fineAdIdCard = ex.fineExAdId + "____" + cosInfo.fineAdId;
                                    }
                                }
                            }
                            cosInfos = data;
                        }

                        return cosInfos;
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FineCOSInfoEx>>() {
                    @Override
                    public void accept(List<FineCOSInfoEx> cosInfos) throws Exception {
                        FineAdUtil.logDebug("requestServerCOSInfo :" + cosInfos.size());
                        saveCosInfos(context, cosInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FineAdUtil.logDebug("requestServerCOSInfo onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * The interceptor puts the User-Agent on every request this client sends. The RxJava2 adapter
     * lets FineAdApi methods return Observables, and Gson with default settings converts the
     * bodies. serverEndPoint must be a valid URL ending in "/", or Retrofit.Builder.baseUrl throws
     * IllegalArgumentException.
     */
    private static Retrofit createRetrofit(String serverEndPoint, final String userAgent) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = addUserAgent(chain.request(), userAgent);
                return chain.proceed(request);
            }
        });

        OkHttpClient client = builder.build();
        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverEndPoint)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit;
    }

    /**
     * addHeader appends rather than replaces, so any User-Agent already on the request stays next
     * to this one. A null request yields null.
     */
    private static Request addUserAgent(Request request, String userAgent) {
        Request newRequest = null;
        if (null != request) {
            newRequest = request.newBuilder()
                    .addHeader("User-Agent", userAgent)
                    .build();
        }
        return newRequest;
    }

    /**
     * On a non-empty list, it snapshots the current per-ad counters, wipes both the preference
     * file and the manager cache, then writes each new entry with same-day counters carried over.
     * After that it sets the effective time, commits and calls checkCache. On an empty list it
     * only wipes.
     */
    private static List<FineAdInfoAdvanced> saveAdInfos(Context context, List<FineAdInfoAdvanced> adInfos) {
        FineAdUtil.logDebug("saveAdInfos,  size: " + adInfos.size());
        if (adInfos != null && adInfos.size() != 0) {
            // The saved counters are read before clearCache below empties the manager.
            Map<String, FineAdInfoAdvanced> savedInfos = new HashMap<>();
            // The snapshot is keyed by fineAdvancedAdId; with duplicate ids in adInfos, the later
            // lookup overwrites the earlier one.
            for (FineAdInfoAdvanced advancedAdInfo : adInfos) {
                savedInfos.put(advancedAdInfo.fineAdvancedAdId, FineAdManager.getInstance(context).getFineAdInfo(advancedAdInfo.fineAdvancedAdId));
            }
            SharedPreferences sp = context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The clear is applied right away, and the same editor is then reused for the puts,
            // which are only written by the commit further down.
            editor.clear();
            editor.apply();
            FineAdManager.clearCache();

            for (FineAdInfoAdvanced advancedAdInfo : adInfos) {
                Gson gson = new Gson();
                FineAdInfoAdvanced savedAdInfo = savedInfos.get(advancedAdInfo.fineAdvancedAdId);
                // An ad with no saved snapshot keeps whatever curFrequency and lastTime the server
                // sent.
                if (savedAdInfo != null) {
                    // today is the number of whole days since the epoch in UTC. The saved lastTime
                    // is multiplied by 1000, so it is treated as seconds: a lastTime of 86,400
                    // gives 86,400,000 ms, or day 1.
                    long today = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
                    FineAdUtil.logDebug(" lastTime " + today + " saved lastTime " + savedAdInfo.lastTime);
                    // keep the saved frequency, and the time it was recorded, only if that was the same day
                    boolean sameDay = (savedAdInfo.lastTime * 1000L) / DateUtils.DAY_IN_MILLIS == today;
                    advancedAdInfo.curFrequency = sameDay ? savedAdInfo.curFrequency : 0;
                    advancedAdInfo.lastTime = sameDay ? savedAdInfo.lastTime : 0;
                }

                // Each config is stored as JSON under its fineAdvancedAdId, the same key the
                // snapshot used.
                editor.putString(advancedAdInfo.fineAdvancedAdId, gson.toJson(advancedAdInfo));

                FineAdUtil.logError("saveServerAdInfos fineAdInfo : " + advancedAdInfo);
                // The in-memory manager cache is refilled entry by entry, in the same loop that
                // queues the preference writes.
                FineAdManager.getInstance(context).updateAdInfo(advancedAdInfo);
            }

            // only the first entry's effective time is passed on
            if (adInfos.size() > 0) {
                FineAdManager.getInstance(context).setEffectiveTime(adInfos.get(0).getEffectiveTime());
            }

            // commit is synchronous, so the new configs are on disk before checkCache runs.
            editor.commit();
            FineAdManager.getInstance(context).checkCache(context);
        } else {
            // An empty result still removes all stored configs and clears the manager cache.
            SharedPreferences sp = context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE);
            sp.edit().clear().apply();
            FineAdManager.clearCache();

        }
        return adInfos;
    }

    /**
     * Unlike saveAdInfos, the saved COS data is read from FineAdManager inside the merge loop,
     * before clearCosData further down. Clearing first would lose the click counts.
     */
    private static List<FineCOSInfoEx> saveCosInfos(Context context, List<FineCOSInfoEx> cosInfos) {
        FineAdUtil.logDebug("saveCOSInfos,  size: " + cosInfos.size());
        SharedPreferences sp = context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE);
        // The clear is applied at once, and the editor is reused for the puts, which are committed
        // at the end.
        SharedPreferences.Editor editor = sp.edit().clear();
        editor.apply();
        // An empty result clears the manager's COS data, and the commit persists the
        // already-applied clear.
        if (cosInfos == null || cosInfos.size() == 0) {
            FineAdManager.clearCosData();
            editor.commit();
        } else {
            Gson gson = new Gson();
            // carry click counts over from saved entries whose update time is unchanged
            for (FineCOSInfoEx exInfo : cosInfos) {
                List<FineCOSInfo> items = exInfo.adItems;
                if (items != null) {
                    for (FineCOSInfo cosInfo : items) {
                        // The lookup is by the parent fineExAdId, so it repeats for every item of
                        // the same parent.
                        FineCOSInfoEx savedCosInfo = FineAdManager.getInstance(context).getFineCOSInfo(exInfo.fineExAdId);
                        FineAdUtil.logDebug("saveCOSInfos savedAdInfo" + savedCosInfo);
                        if (savedCosInfo != null) {
                            List<FineCOSInfo> savedItems = savedCosInfo.adItems;
                            if (savedItems == null) {
                                // Skips only the current item; the loop moves on to the next new
                                // item.
                                continue;
                            }
                            for (FineCOSInfo saved : savedItems) {
                                FineAdUtil.logDebug("saveCOSInfos clickcount :" + saved.fineAdId + ",old count:" + saved.clickCount + ", new:" + cosInfo.clickCount);
                                // Matching on the full id card means both the parent id and the
                                // item id must be unchanged. With saved "B____C" at updateTime 5,
                                // a new "B____C" at 5 keeps its clickCount, and one at 6 resets to
                                // 0. Unmatched items keep the server's value.
                                if (saved.fineAdIdCard.equals(cosInfo.fineAdIdCard)) {
                                    if (saved.updateTime == cosInfo.updateTime) {
                                        cosInfo.clickCount = saved.clickCount;
                                    } else {
                                        cosInfo.clickCount = 0;
                                    }
                                    // Stops at the first saved item with the same id card.
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Cleared only after every carry-over lookup is done, since those lookups read the
            // manager's current data.
            FineAdManager.clearCosData();
            for (FineCOSInfoEx cosInfoEx : cosInfos) {
                // Each parent is stored as JSON, items and carried click counts included, under
                // its fineExAdId.
                editor.putString(cosInfoEx.fineExAdId, gson.toJson(cosInfoEx));
                FineAdUtil.logDebug("saveCOSInfos fineAdInfo : " + cosInfoEx);
                FineAdManager.getInstance(context).updateCosInfo(cosInfoEx);
            }
            editor.commit();
        }
        return cosInfos;
    }


}
