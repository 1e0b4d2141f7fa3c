/*
 * Reports app installs and device environment. A singleton reads the cached install referrer and
 * advertising ID from preferences, fetches a check list from the server, and posts install and
 * environment reports through a Retrofit API on RxJava schedulers. Construction runs initRetrofit,
 * loadGaid, loadEnvCheckItems and checkIns in that order, so api exists before any request. State
 * shared through the "app_ins_config" preference group includes the "update" flag that stops
 * repeat install reports, time stamps that throttle check-list refreshes and environment reports,
 * and a sticky earn flag. Unregistered users whose referrer and device pass the check list are
 * switched to logged-in state.
 */
package news.buzzgo.core.device;

import app.debug.log.AppLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import news.buzzgo.core.App;
import news.buzzgo.core.ads.AdConfig;
import news.buzzgo.core.device2.DeviceIds;
import news.buzzgo.core.device.entity.AppEnvCheckItems;
import news.buzzgo.core.device.entity.AppEnvVo;
import news.buzzgo.core.device.entity.AppVersionInfo;
import news.buzzgo.core.device.entity.GaidVary;
import news.buzzgo.core.device.entity.InstallInfo;
import com.alsatec.fineadsdk.entities.ServerResponse;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.user.User;
import news.buzzgo.core.util.AppHelper;
import news.buzzgo.core.util.FileUtils;
import news.buzzgo.core.util.PrefsUtils;

import okhttp3.OkHttpClient;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * There is one instance per process, reached through getInstance. The fields below are read and
 * written from the caller's thread, the main thread (server callbacks) and an io thread
 * (fetchGaid), with no locking beyond creation.
 */
public class AppInstallChecker {


    /**
     * Prefix that log adds to every message; it is public and not final.
     */
    public static String TAG = "AppInstall";

    /**
     * Created once under the class lock in getInstance, and keeps the context of whichever caller
     * came first.
     */
    private static AppInstallChecker instance;

    //必须是context
    private Context context;
    /**
     * Built by initRetrofit before any other constructor step, because loadEnvCheckItems and
     * checkIns use it right away.
     */
    private AppInstallApi api;
    /**
     * Set by sendInstallToServer and cleared by onInstallSent or onInstallError; while it is true,
     * checkIns does nothing, so install reports never overlap.
     */
    private boolean sending;
    /**
     * True while a check-list request is in flight; loadEnvCheckItems then parses the cache
     * instead of starting a second request.
     */
    private boolean loadingEnv;
    /**
     * Makes InstallReferrerFetcher.fetch run at most once per instance when no referrer is cached.
     */
    private boolean referrerRequested;
    /**
     * Last check list taken from the server or cache, and null until one is loaded; it drives
     * checkMotivateUser, the root list and the IP sent with enter_app.
     */
    private AppEnvCheckItems envCheckItems;
    /**
     * Only one listener is kept; setListener replaces it.
     */
    private AppInstallListener listener = null;

    /**
     * Time in seconds since the epoch of the last enter_app event; 0 means none has been logged
     * yet.
     */
    private long lastEnterLogTime = 0L;
    /**
     * In-memory earn flag, seeded from the sticky preference and changed only by updateAppEarn.
     */
    private boolean showEarn = false;

    private AppInstallChecker(Context context) {

        this.context = context;
        sending = false;
        loadingEnv = false;
        referrerRequested = false;
        listener = null;
        // showEarn must be seeded before loadEnvCheckItems, which trusts the cached list only when
        // showEarn is true, so a device that has never shown earn always requests a fresh list.
        showEarn = PrefsUtils.getBoolean(context, "app_ins_config", "env_has_show_earn", false);

        initRetrofit();
        loadGaid(context);
        loadEnvCheckItems(context);
        // First attempt at the install report; checkIns runs again after the check list arrives
        // and after saveReferrerInfo stores a referrer.
        checkIns(false);
    }

    /**
     * Returns the referrer stored as JSON under "value_new", or null when the value is empty,
     * cannot be parsed, or holds an empty referrer.
     */
    private InstallInfo.ReferrerInfo getCachedReferrer(Context context) {
        String cached = PrefsUtils.getString(context, "app_ins_config", "value_new", "");

        if (TextUtils.isEmpty(cached)) {
            return null;
        } else {
            Gson gson = new Gson();
            InstallInfo.ReferrerInfo info = null;
            try {
                info = gson.fromJson(cached, InstallInfo.ReferrerInfo.class);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                // info is still null after a parse failure, so this writes an empty string and the
                // broken value is not parsed again.
                saveReferrer(context, info);
            } catch (Exception ex) {
                ex.printStackTrace();
                saveReferrer(context, info);
            }

            if (info == null || TextUtils.isEmpty(info.getReferrer())) {
                info = null;
            }
            return info;
        }
    }

    /**
     * Log.ERROR and Log.INFO map to the matching AppLog level; any other level falls through to
     * debug.
     */
    public static void log(int level, String content) {
        switch (level) {
            case Log.ERROR:
                AppLog.error(TAG + " " + content);
                break;
            case Log.INFO:
                AppLog.info(TAG + " " + content);
                break;
            default:
                AppLog.debug(TAG + " " + content);
                break;
        }
    }

    /**
     * A null list stores an empty string, and the time stamp is written either way, so an empty
     * cache still sends the next loadEnvCheckItems call to the server because of its non-empty
     * test.
     */
    private void saveEnvCheckItems(Context context, AppEnvCheckItems checkItems) {
        Gson gson = new Gson();
        PrefsUtils.putString(context, "app_ins_config", "apps",
                checkItems != null ? gson.toJson(checkItems) : "");
        PrefsUtils.putLong(context, "app_ins_config", "env_update_time", System.currentTimeMillis());
    }

    /**
     * Passing null clears the stored referrer.
     */
    private void saveReferrer(Context context, InstallInfo.ReferrerInfo info) {
        Gson gson = new Gson();
        PrefsUtils.putString(context, "app_ins_config", "value_new",
                info != null ? gson.toJson(info) : "");
    }

    /**
     * A null activity is ignored; otherwise the activity becomes the context if the singleton does
     * not exist yet.
     */
    public static void logActivityEnter(Activity activity) {
        if (activity != null) {
            getInstance(activity).logEnterApp(activity.getClass().getCanonicalName(), false);
        }
    }

    /**
     * 检查非登录用户:
     * 非自然量来源直接视为激励用户; 自然量还需按国家、二次进入和已安装应用判断
     */
    private boolean checkMotivateUser(String referrer) {

        // Only users who are neither registered nor logged in are judged; everyone else gets false
        // at once.
        if (!UserManager.getInstance().isRegistered() && !UserManager.getInstance().isLoggedIn()) {

            boolean need2Check = false;
            // Without a check list no decision is made and the result is false.
            if (envCheckItems == null) {
                need2Check = false;
            } else {
                // checkAppEnv passes null, so the cached referrer is used here; reading it may
                // also start the one-time referrer fetch.
                if (TextUtils.isEmpty(referrer)) {

                    InstallInfo.ReferrerInfo referrerInfo = getInstallReferrer(context);
                    if (referrerInfo == null || TextUtils.isEmpty(referrerInfo.getReferrer())) {
                        AppLog.warn("checkIns, not find refer");
                        return false;
                    } else {
                        referrer = referrerInfo.getReferrer();
                    }
                }
                // Only referrers containing this exact substring go through the filters below; any
                // other referrer leaves need2Check true and the user is marked.
                String organicMarker = "utm_source=google-play&utm_medium=organic";
                need2Check = true;
                if (referrer.contains(organicMarker)) {
                    //判断当前取出来的国家,有一个符合就行
                    if (need2Check && envCheckItems.isCheckLocale()) {
                        String country = AppHelper.getUserCountry(context);
                        if (!TextUtils.isEmpty(envCheckItems.getAppSupportCountry())) {
                            boolean countryFound = false;
                            for (String c : ContactsUtils.splitToSet(envCheckItems.getAppSupportCountry())) {
                                if (c.equals(country)) {
                                    countryFound = true;
                                    break;
                                }
                            }
                            if (!countryFound) {
                                need2Check = false;
                            }
                        } else {
                            if (!"in".equals(country)) {
                                need2Check = false;
                            }
                        }
                    }

                    // When second-enter checking is on, elapsed time since the first open decides.
                    // For example, a second open 30 hours later gives delta 108000000 ms, which is
                    // at least one day and at most 360000000 ms, so ignoreFlow skips the app
                    // checks and the user stays accepted.
                    boolean ignoreFlow = false;
                    if (need2Check && envCheckItems.isCheckSecondEnter()) {
                        long firstOpenTime = PrefsUtils.getLong(context, "app_ins_config", "first_open_app", 0);
                        long now = System.currentTimeMillis();
                        if (firstOpenTime == 0) {
                            // The first call only records the time and then goes on to the app
                            // checks.
                            PrefsUtils.putLong(context, "app_ins_config", "first_open_app", System.currentTimeMillis());
                        } else {
                            long delta = now - firstOpenTime;
                            if (delta >= DateUtils.DAY_IN_MILLIS && delta <= 360000000L) {
                                ignoreFlow = true;
                            }
                        }
                    }

                    if (need2Check && !ignoreFlow) {
                        // In the must-have list, every app must report a nonzero status. Each
                        // may-have list passes if one entry reports a status above zero or is the
                        // literal "IGNORE". An empty list passes on its own, but all three empty
                        // rejects the user.
                        List<String> mustHaveApps = ContactsUtils.splitToList(envCheckItems.getCheckMustHave());
                        List<String> mayHaveApps = ContactsUtils.splitToList(envCheckItems.getCheckMayHave());
                        List<String> mayHaveApps2 = ContactsUtils.splitToList(envCheckItems.getCheckMayHave2());

                        if (mayHaveApps.size() > 0 || mustHaveApps.size() > 0 || mayHaveApps2.size() > 0) {
                            boolean resultMust = true;
                            boolean resultMay = true;
                            boolean resultMay2 = true;
                            if (mustHaveApps.size() > 0) {
                                for (String app : mustHaveApps) {
                                    // Only exactly 0 fails here, whereas the may-have lists below
                                    // require a value above 0.
                                    if (queryAppStatus(context, app) == 0) {
                                        resultMust = false;
                                        break;
                                    }
                                }
                            }
                            if (mayHaveApps.size() > 0) {
                                resultMay = false;
                                for (String app : mayHaveApps) {
                                    if (queryAppStatus(context, app) > 0 || app.equals("IGNORE")) {
                                        resultMay = true;
                                        break;
                                    }
                                }
                            }
                            if (mayHaveApps2.size() > 0) {
                                resultMay2 = false;
                                for (String app : mayHaveApps2) {
                                    if (queryAppStatus(context, app) > 0 || app.equals("IGNORE")) {
                                        resultMay2 = true;
                                        break;
                                    }
                                }
                            }
                            AppLog.info("checkUnLoginUserSource, organic, resultMust:" + resultMust + " resultMay:" + resultMay +
                                    " resultMay2:" + resultMay2);
                            if (!resultMust || !resultMay || !resultMay2) {
                                need2Check = false;
                            }
                        } else {
                            // An organic user with no app lists configured is never marked.
                            need2Check = false;
                        }
                    }
                }
            }

            // A positive result switches the user's state through UserManager, in addition to
            // returning true to the caller.
            if (need2Check) {
                AppLog.error("checkIns, find Motivate User");
                UserManager.getInstance().setLoggedInState(context);
                return true;
            } else {
                return false;
            }
        } else return false;
    }

    /**
     * Returns the cached check list, or starts a server request and returns null at once; the
     * fetched list reaches envCheckItems later through the success callback.
     */
    private AppEnvCheckItems loadEnvCheckItems(Context context) {

        long time = PrefsUtils.getLong(context, "app_ins_config", "env_update_time", 0L);
        String cached = PrefsUtils.getString(context, "app_ins_config", "apps", "");
        int level = UserManager.getInstance().getLevel();
        AppLog.info("getEnvCheckList, apps, " + time + ", loadEnv:" + loadingEnv + ", level:" + level + ", showEarn:" + showEarn);

        AppEnvCheckItems checkItems = null;

        // The cache is used while a request is in flight, or when it is non-empty, showEarn is
        // true and it is at most a day old. For example, a list cached 20 hours ago is parsed only
        // if showEarn is true; otherwise it is fetched again.
        if (loadingEnv || (!TextUtils.isEmpty(cached) && showEarn && (System.currentTimeMillis() - time <= DateUtils.DAY_IN_MILLIS))) {
            // The in-memory copy wins over reparsing, which also lets nested calls from the
            // success callback return quickly.
            if (envCheckItems != null) {
                return envCheckItems;
            }
            Gson gson = new Gson();

            try {
                checkItems = gson.fromJson(cached, AppEnvCheckItems.class);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                // checkItems is null here, so the cache is emptied and the next call goes to the
                // server.
                saveEnvCheckItems(context, checkItems);
            } catch (Exception ex) {
                ex.printStackTrace();
                saveEnvCheckItems(context, checkItems);
            }

        } else {
            envCheckItems = null;
            loadingEnv = true;
            api.getEnvCheckList(FileUtils.getUserAgent(), context.getPackageName(), level, true, App.getInstance().getUserLocale())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AppEnvCheckItems>() {
                        @Override
                        public void accept(AppEnvCheckItems appCheckItems) throws Exception {
                            AppLog.error("getEnvCheckList onNext, appCheckItems:" + appCheckItems);
                            // A null body skips every update but still clears loadingEnv below.
                            if (appCheckItems != null && context != null) {
                                AppInstallChecker.this.envCheckItems = appCheckItems;
                                saveEnvCheckItems(context, appCheckItems);
                                updateAppEarn(appCheckItems.isShowEarn());
                                // checkAppEnv and checkIns call loadEnvCheckItems again while
                                // loadingEnv is still true, so they get envCheckItems from the
                                // early return and start no second request.
                                checkAppEnv(context);
                                checkIns(false);
                                if (listener != null) {
                                    listener.onAppVersionInfoUpdate(appCheckItems.getAppVersionInfo());
                                }
                            }
                            // Cleared only after the nested calls above have finished, for the
                            // reason given there.
                            loadingEnv = false;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            AppLog.error("getEnvCheckList, onError:" + throwable.getLocalizedMessage());
                            // Clearing the flag on error lets the next call retry the request.
                            loadingEnv = false;
                        }
                    });
        }
        // On the cache path this publishes the parsed list, and updateAppEarn below applies its
        // earn flag.
        envCheckItems = checkItems;
        if (checkItems != null) {
            updateAppEarn(checkItems.isShowEarn());
        }
        return checkItems;
    }

    /**
     * Returns the base user's social id when it is non-empty, otherwise the fallback the caller
     * gives ("unknown" for reports, "" for checkAppEnv).
     */
    private static String resolveUserId(String fallback) {
        User user = UserManager.getInstance().getBaseUser();
        if (user != null && !TextUtils.isEmpty(user.getSocialId())) {
            return user.getSocialId();
        } else {
            return fallback;
        }
    }

    /**
     * Logs at error level on every call. The whole constructor, including its network starts, runs
     * inside the class lock on first use.
     */
    public static AppInstallChecker getInstance(Context context) {
        log(Log.ERROR, "getIns");

        synchronized (AppInstallChecker.class) {
            if (instance == null) {
                instance = new AppInstallChecker(context);
            }
            return instance;
        }
    }

    /**
     * Version info and check-list earn changes come from main-thread callbacks; onUpdateGaid comes
     * from an io thread, because fetchGaid has no observeOn.
     */
    public interface AppInstallListener {
        void onAppVersionInfoUpdate(AppVersionInfo appVersionInfo);

        void onUpdateGaid();

        void onUpdateAppEarn(boolean hasEarn);
    }

    /**
     * Uses the server's root app text when it is non-empty, otherwise a built-in list. Calling
     * loadEnvCheckItems here may start a check-list request.
     */
    private List<String> getRootAppList() {
        AppEnvCheckItems checkItems = loadEnvCheckItems(context);
        if (checkItems != null && !TextUtils.isEmpty(checkItems.getRootAppsText())) {
            return ContactsUtils.splitToList(checkItems.getRootAppsText());
        } else {
            List<String> rootApps = new ArrayList<>();
            rootApps.add("root");
            rootApps.add("superuser");
            rootApps.add("com.noshufou.android.su");
            rootApps.add("eu.chainfire.supersu");
            rootApps.add("com.zachspong.temprootremovejb");
            rootApps.add("com.ramdroid.appquarantine");
            rootApps.add("app.greyshirts.sslcapture");
            return rootApps;
        }
    }

    private void initRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);

        // These calls overwrite the timeouts set just above, so the client ends with 30 seconds
        // for connect, read and write.
        builder.readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        Gson gson = new GsonBuilder()
                .create();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // AdConfig.server decides the final base address from the default passed in.
        retrofitBuilder.baseUrl(AdConfig.server("https://api.newsservice.example/"));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofitBuilder.client(client);
        Retrofit retrofit = retrofitBuilder.build();
        api = retrofit.create(AppInstallApi.class);
    }

    /**
     * Always returns the cached value, even when it is empty or stale. A refresh starts in the
     * background when the value is empty or older than 259200000 ms, so on first run callers get
     * "" and skip their work until fetchGaid stores an ID.
     */
    private String loadGaid(Context context) {
        String gaid = PrefsUtils.getString(context, "app_ins_config", "gaid", "");
        long gaidTime = PrefsUtils.getLong(context, "app_ins_config", "gaid_update_time", 0L);
        if (TextUtils.isEmpty(gaid) || (System.currentTimeMillis() - gaidTime) > 259200000L) {
            //3 days again
            fetchGaid(context);
        } else {
            // Only a fresh cached value is pushed to App here; fetchGaid pushes fetched values
            // itself.
            App.getInstance().setGaid(gaid);
        }
        log(Log.INFO, "getUserGAID, " + gaid);
        return gaid;
    }

    /**
     * Creates the singleton, which starts the constructor's referrer, advertising ID and
     * check-list work.
     */
    public static void init(Context application) {
        getInstance(application);
    }

    /**
     * Passes through AppHelper's version code; callers treat a value above 0 as installed.
     */
    public static int queryAppStatus(Context context, String packageName) {
        return AppHelper.getVersionCode(context, packageName);
    }

    /**
     * A null context or a missing network-state permission counts as offline rather than throwing.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            try {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo net = conn.getActiveNetworkInfo();
                return net != null && net.isConnectedOrConnecting();
            } catch (SecurityException e) {
                log(Log.ERROR, "SecurityException.  requires ACCESS_NETWORK_STATE permission.");
                return false;
            }
        }
    }

    /**
     * A Response-typed call delivers every HTTP status here. Only 204 sets "update", so any other
     * 2xx leaves it false and a later checkIns sends again.
     */
    private void onInstallSent(Context context, Response response) throws Exception {
        log(Log.ERROR, "sendInstallToServer, onNext result:" + response);
        // A Response-typed call hands HTTP errors here instead of to onError: pass them on.
        if (!response.isSuccessful()) {
            onInstallError(context, new HttpException(response));
            return;
        }
        // context is the value captured by sendInstallToServer, not the field.
        if (context != null) {
            if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                AppLog.error("sendInstallToServer onNext, success!");
                PrefsUtils.putBoolean(context, "app_ins_config", "update", true);
            }
        }
        sending = false;
    }

    /**
     * 400 and 406 also set "update", so those installs are never resent; other errors leave the
     * flag for a retry.
     */
    private void onInstallError(Context context, Throwable throwable) throws Exception {
        log(Log.ERROR, "sendInstallToServer onError:" + throwable.getLocalizedMessage());
        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).response().code();
            log(Log.ERROR, "HttpException code:" + code);
            if (code == HttpURLConnection.HTTP_NOT_ACCEPTABLE || code == HttpURLConnection.HTTP_BAD_REQUEST) {
                PrefsUtils.putBoolean(context, "app_ins_config", "update", true);
            }
        }
        // Cleared on every error path so checkIns can try again.
        sending = false;
    }

    /**
     * Empty referrers are ignored. A stored referrer replaces any earlier one and immediately
     * triggers an install attempt.
     */
    public void saveReferrerInfo(String referrer, long clickTime, long installTime, boolean instant) {
        if (!TextUtils.isEmpty(referrer)) {
            InstallInfo.ReferrerInfo referrerInfo = new InstallInfo.ReferrerInfo(referrer,
                    "", installTime, clickTime, instant);
            saveReferrer(context, referrerInfo);
            checkIns(false);
        }
    }

    /**
     * Fire-and-forget report pairing the old and new advertising ID with the current social id or
     * "unknown"; results are only logged.
     */
    public void sendGaidChange(String oldGaid, String newGaid) {
        String currentUser = resolveUserId("unknown");
        GaidVary gaidVary = new GaidVary(oldGaid, newGaid, currentUser);
        api.sendGaidChange(FileUtils.getUserAgent(), gaidVary).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        AppLog.error("sendGaidChange onNext, serverResponse:" + serverResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.error("sendGaidChange, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Public entry that rechecks "update" on its own, so a forced checkIns still sends nothing
     * once a report has been accepted.
     */
    @SuppressLint("CheckResult")
    public void sendInstallToServer(Context context, String referrer, String gaId, long clickTime, long installTime, boolean instant) {
        boolean update = PrefsUtils.getBoolean(context, "app_ins_config", "update", false);
        log(Log.ERROR, "sendInstallToServer, referrer, update:" + update);

        if (!update) {
            // Set before the root scan and request, so a second checkIns during this work sees it
            // and stops.
            sending = true;

            String rootInfo = new RootChecker(context, getRootAppList()).getRootInfo();
            log(Log.INFO, "sendInstallToServer, rootInfo:" + rootInfo);

            boolean hasRoot = false;
            // Empty root info means no root. Otherwise, info containing the literal "0x0000" means
            // no root, and anything else means root.
            if (!TextUtils.isEmpty(rootInfo)) {
                if (rootInfo.contains("0x0000")) {
                    hasRoot = false;
                } else {
                    hasRoot = true;
                }
            }

            // The installer name is null when no PackageManager is available.
            String installer = context.getPackageManager() != null ? context.getPackageManager().getInstallerPackageName(context.getPackageName()) : null;

            // The version value 103 is fixed here and in logEnterApp.
            InstallInfo info = new InstallInfo(context.getPackageName(), 103, referrer, DeviceIds.getDeviceId(context),
                    DeviceIds.getAndroidId(context), new Date().getTime(), hasRoot, gaId, clickTime, installTime, instant, installer);
            api.sendInstall(FileUtils.getUserAgent(), info).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onInstallSent(context, response),
                            e -> onInstallError(context, e));
        } else {
            log(Log.INFO, "already send!");
        }
    }

    public void setListener(AppInstallListener listener) {
        this.listener = listener;
    }

    public void logEnterApp(String activity, boolean force) {
        // Throttled to one event per 7200 seconds unless forced. For example, after a log at
        // t=1000 s, a call at 8000 s gives 7000 and is skipped, while one at 8300 s gives 7300 and
        // is logged.
        if (force || lastEnterLogTime == 0L || (System.currentTimeMillis() / 1000 - lastEnterLogTime) > 2 * 3600) {
            lastEnterLogTime = System.currentTimeMillis() / 1000;
            String device = DeviceIds.getDeviceId(context);
            String user = resolveUserId("unknown");
            // The IP comes from the check list when present; otherwise a zero address keeps the
            // three-part id well formed.
            String ip = (envCheckItems != null && !TextUtils.isEmpty(envCheckItems.getRequestIPAddr())) ? envCheckItems.getRequestIPAddr() : "0.0.0.0";
            Bundle bundle = new Bundle();
            // Device id, user id and IP are joined with "___" into a single parameter.
            bundle.putString("user_id", device + "___" + user + "___" + ip);
            bundle.putString("activity", activity);
            bundle.putString("version_code", String.valueOf(103));
            bundle.putString("time", String.valueOf(System.currentTimeMillis()));
            FirebaseAnalytics.getInstance(context).logEvent("enter_app", bundle);
        }
    }


    /**
     * Earn stays on once shown: the stored flag forces newShow true whatever the server says. For
     * example, server true on a fresh device turns showEarn on, notifies the listener and stores
     * the flag; a later server false leaves it on with no callback.
     */
    public void updateAppEarn(boolean serverShowEarn) {
        boolean hasShow = PrefsUtils.getBoolean(context, "app_ins_config", "env_has_show_earn", false);
        boolean newShow = serverShowEarn;
        if (hasShow) {
            newShow = true;
        }
        AppLog.error("updateAppEarn, start showEarn:" + showEarn);
        // The listener is called only when the value actually changes, and the preference is
        // written only when it turns on.
        if (showEarn != newShow) {//reflash
            showEarn = newShow;
            if (listener != null) {
                listener.onUpdateAppEarn(showEarn);
            }
            if (showEarn) {
                PrefsUtils.putBoolean(context, "app_ins_config", "env_has_show_earn", true);
            }
        }
        AppLog.error("updateAppEarn, showEarn:" + showEarn + ", hasShow:" + hasShow + ", set show:" + serverShowEarn);
    }

    public void fetchGaid(Context ctx) {
        // The advertising ID lookup blocks, so it runs on the io scheduler; a failure goes to
        // onError and is only logged.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                try {
                    e.onNext(AdvertisingIdClient.getAdvertisingIdInfo(ctx.getApplicationContext()).getId());
                    e.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String gaid) throws Exception {
                        log(Log.ERROR, "getAdvertisingIdInfo, result:" + gaid);
                        // An empty ID changes nothing, so the cached value and App keep their old
                        // state.
                        if (!TextUtils.isEmpty(gaid)) {
                            PrefsUtils.putString(ctx, "app_ins_config", "gaid", gaid);
                            PrefsUtils.putLong(ctx, "app_ins_config", "gaid_update_time", System.currentTimeMillis());

                            // App's value must be read before setGaid below overwrites it, or a
                            // change would never be detected; an empty old value sends no change
                            // report.
                            String oldGaid = App.getInstance().getGaid();
                            if (!TextUtils.isEmpty(oldGaid) && !TextUtils.equals(oldGaid, gaid)) {
                                sendGaidChange(oldGaid, gaid);
                            }
                            App.getInstance().setGaid(gaid);
                            if (listener != null) {
                                listener.onUpdateGaid();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log(Log.ERROR, "error:" + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Builds and sends one environment report. It needs a check list and a cached advertising ID,
     * and it runs at most once per day, counted from the last 204 response.
     */
    public void checkAppEnv(Context context) {
        AppEnvCheckItems checkItems = loadEnvCheckItems(context);
        // On the server path loadEnvCheckItems returns null, so the report is sent later from its
        // success callback.
        if (checkItems == null) {
            AppLog.info("checkAppEnv null apps!");
            return;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            checkMotivateUser(null);
        }

        // Applied before the advertising ID and throttle checks, so these settings refresh
        // whenever a list is available.
        App.getInstance().setMtgMode(checkItems.isMtgMode());
        App.getInstance().updateDomainRouter(checkItems.getMediaDomains());
        //这里只取本地
        String gaid = loadGaid(context);

        if (TextUtils.isEmpty(gaid)) {
            AppLog.info("checkAppEnv null gaid!");
            return;
        }

        // A missing social id is only logged, and the report is still sent with an empty openId.
        String openId = resolveUserId("");
        if (TextUtils.isEmpty(openId)) {
            AppLog.warn("checkAppEnv, google id null!");
        }

        long updateTime = PrefsUtils.getLong(context, "app_ins_config", "env_check_time", 0L);

        // For example, with a last success 10 hours ago this returns before any app scanning.
        if (updateTime > 0L && (System.currentTimeMillis() - updateTime) < DateUtils.DAY_IN_MILLIS) {
            AppLog.warn("checkAppEnv updateTime too short!");
            return;
        }

        AppLog.info("checkAppEnv, openId:" + openId);

        // A single installed suspicious app is enough to set the flag.
        List<String> suspiciousApps = ContactsUtils.splitToList(checkItems.getSuspiciousAppsText());
        boolean suspiciousResult = false;
        if (suspiciousApps != null && !suspiciousApps.isEmpty()) {
            for (String app : suspiciousApps) {
                if (queryAppStatus(context, app) > 0) {
                    suspiciousResult = true;
                    break;
                }
            }
        }

        // Uses only the server's root list, without the built-in fallback that getRootAppList
        // adds.
        boolean hasRootApp = new RootChecker(context, ContactsUtils.splitToList(checkItems.getRootAppsText())).hasRootApp();

        // Every listed package gets an entry, installed or not, so the server receives the full
        // list with flags.
        List<AppEnvVo.AppEntry> popularResult = new ArrayList<>();
        List<String> popularAppCheck = ContactsUtils.splitToList(checkItems.getPopularAppsText());
        if (popularAppCheck != null && !popularAppCheck.isEmpty()) {
            for (String packageName : popularAppCheck) {
                AppEnvVo.AppEntry appEntry = new AppEnvVo.AppEntry(packageName);
                if (queryAppStatus(context, packageName) > 0) {
                    appEntry.setInstalled(true);
                }
                popularResult.add(appEntry);
            }
        }

        List<AppEnvVo.AppEntry> watchAppResult = new ArrayList<>();
        List<String> watchAppCheck = ContactsUtils.splitToList(checkItems.getWatchedAppsText());
        if (watchAppCheck != null && !watchAppCheck.isEmpty()) {
            for (String packageName : watchAppCheck) {
                AppEnvVo.AppEntry appEntry = new AppEnvVo.AppEntry(packageName);
                if (queryAppStatus(context, packageName) > 0) {
                    appEntry.setInstalled(true);
                }
                watchAppResult.add(appEntry);
            }
        }

        int networkType = NetworkUtils.getNetworkType(context);
        String country = AppHelper.getUserCountry(context);
        String phoneVersion = FileUtils.getOsVersion();
        String phoneModel = FileUtils.getDeviceModel();
        String popular = ContactsUtils.joinToString(popularResult);
        String watches = ContactsUtils.joinToString(watchAppResult);
        // The parallel name is looked up only when a detection type above 0 is reported.
        int parallelType = ParallelDetector.getParallelDetectType(context);
        String parallelName = null;

        if (parallelType > 0) {
            parallelName = ParallelDetector.getParallelName();
        }
        AppLog.error("checkAppEnv, parallelDetectType: " + parallelType + ", parallelName:" + parallelName);
        AppLog.error("checkAppEnv, rt: " + hasRootApp + ", :" + suspiciousResult + ", country:"
                + country + ", networkType:" + networkType + ", phoneModel:"
                + phoneModel + ", phoneVersion:" + phoneVersion);

        AppEnvVo appEnvVo = new AppEnvVo(context.getPackageName(), suspiciousResult, hasRootApp, openId, gaid, country,
                networkType, popular, watches, phoneVersion, phoneModel, parallelType, parallelName);
        String accessToken = "";
        String tokenType = "";
        if (UserManager.getInstance().getBaseUser() != null) {
            accessToken = UserManager.getInstance().getBaseUser().getAccessToken();
            tokenType = UserManager.getInstance().getBaseUser().getTokenType();
        }
        // Both token parts must be non-empty to use the authenticated endpoint; otherwise the same
        // report goes to the plain one.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(tokenType)) {
            api.sendAppEnvNew(FileUtils.getUserAgent(), tokenType + " " + accessToken, appEnvVo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<Void>>() {
                                   @Override
                                   public void accept(Response<Void> serverResponse) throws Exception {
                                       AppLog.error("sendAppEnvNew onNext, serverResponse:" + serverResponse);
                                       if (context != null) {
                                           // Only 204 records the check time; any other status or
                                           // error leaves it, so the next call tries again.
                                           if (serverResponse.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                                               AppLog.error("sendAppEnvNew onNext, success!");
                                               PrefsUtils.putLong(context, "app_ins_config", "env_check_time",
                                                       System.currentTimeMillis());
                                           }
                                       }
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    AppLog.error("sendAppEnvNew, onError:" + throwable.getLocalizedMessage());
                                }
                            });
        } else {
            api.sendAppEnv(FileUtils.getUserAgent(), appEnvVo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<Void>>() {
                                   @Override
                                   public void accept(Response<Void> serverResponse) throws Exception {
                                       AppLog.error("sendAppEnv onNext, serverResponse:" + serverResponse);
                                       if (context != null) {
                                           // Same rule as the authenticated branch: only 204
                                           // starts the one-day throttle.
                                           if (serverResponse.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                                               AppLog.error("sendAppEnv onNext, success!");
                                               PrefsUtils.putLong(context, "app_ins_config", "env_check_time",
                                                       System.currentTimeMillis());
                                           }
                                       }
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    AppLog.error("sendAppEnv, onError:" + throwable.getLocalizedMessage());
                                }
                            });
        }
    }


    /**
     * Runs only when no report is in flight, the report is not yet accepted (or isForce is set)
     * and the network is up. A usable referrer triggers the user check, and a cached advertising
     * ID additionally triggers the send.
     */
    public void checkIns(boolean isForce) {
        boolean update = PrefsUtils.getBoolean(context, "app_ins_config", "update", false);
        if (!sending && (isForce || !update) && isNetworkAvailable(context)) {
            InstallInfo.ReferrerInfo referrerInfo = getInstallReferrer(context);
            String gaid = loadGaid(context);
            if (referrerInfo != null && !TextUtils.isEmpty(referrerInfo.getReferrer())) {
                String referrer = referrerInfo.getReferrer();
                // The user check runs even when the send below is skipped for a missing
                // advertising ID.
                checkMotivateUser(referrer);
                if (!TextUtils.isEmpty(gaid) && isNetworkAvailable(context)) {
                    sendInstallToServer(context, referrer, gaid, referrerInfo.getClickTime(),
                            referrerInfo.getInstallTime(), referrerInfo.isInstant());
                } else {
                    AppLog.info("checkIns, bad! gaid:" + gaid);
                }
            } else {
                AppLog.warn("checkIns, not find refer");
            }
        } else {
            // The same message covers all three failed conditions: sending, already updated, or
            // offline.
            AppLog.info("checkIns, already send.");
        }
    }

    /**
     * Zeroing both stamps makes the cached list count as stale and lifts the daily throttle. The
     * immediate checkAppEnv usually gets null and returns, and the report is then sent from the
     * check-list callback.
     */
    public void forceCheckAppEnv(Context context) {
        AppLog.error("forceCheckAppEnv");
        PrefsUtils.putLong(context, "app_ins_config", "env_update_time", 0L);
        PrefsUtils.putLong(context, "app_ins_config", "env_check_time", 0L);
        checkAppEnv(context);
    }

    /**
     * Null until a check list has been loaded.
     */
    public AppVersionInfo getAppVersionInfo() {
        return envCheckItems != null ? envCheckItems.getAppVersionInfo() : null;
    }

    /**
     * Returns the cached referrer right away, possibly null; the fetch is started at most once and
     * is not awaited.
     */
    public InstallInfo.ReferrerInfo getInstallReferrer(Context context) {
        InstallInfo.ReferrerInfo ref = getCachedReferrer(context);
        if (!referrerRequested && ref == null) {
            InstallReferrerFetcher.fetch(context);
            referrerRequested = true;
        }
        AppLog.error("getInstallReferrer: " + ref);
        return ref;
    }

    /**
     * The referrer text, or null when none is cached.
     */
    public String getReferrerString(Context context) {
        InstallInfo.ReferrerInfo ref = getInstallReferrer(context);
        return ref != null ? ref.getReferrer() : null;
    }

    /**
     * Reflects the sticky earn logic in updateAppEarn.
     */
    public boolean isShowEarn() {
        return showEarn;
    }
}
