/*
 * An Android Application that stores itself in a static field during onCreate, so other code can
 * reach process-wide state through getInstance. It then starts the Facebook ad SDK, the ad config
 * and the install checker in that order. The getters hand out the ApiClient service, the ad
 * manager and the user locale. The setters keep values that other components report: the
 * advertising id, a local APK path, a mode flag and a list of media domains.
 */
package news.buzzgo.core;

import android.app.Application;

import java.util.List;

import news.buzzgo.core.ads.AdManager;
import news.buzzgo.core.ads.FacebookAdInitializer;
import news.buzzgo.core.api.ApiClient;
import news.buzzgo.core.device.AppInstallChecker;
import news.buzzgo.core.network.service.wrapper.ApiServiceWrapper;
import news.buzzgo.core.prefs.LanguageSettings;
import news.buzzgo.core.util.AppHelper;

/**
 * The app core's Application: the process-wide state (GAID, downloaded APK, the env check's
 * switches) and the services the core hands out. Its start needs no server: requests that fail are
 * only logged.
 */
public class App extends Application {

    /**
     * Stays null until onCreate runs, so code that calls getInstance earlier in process start gets
     * null.
     */
    private static App instance;

    /**
     * Marked volatile so that a value set on a background thread is seen by readers on other
     * threads.
     */
    private volatile String gaid;
    private String localApkPath;
    private boolean mtgMode;
    private List<String> mediaDomains;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initializers below, so any of them that calls getInstance already
        // gets this object.
        instance = this;
        FacebookAdInitializer.initialize(this);
        AdManager.initAdConfig(this);
        AppInstallChecker.init(this);
    }

    /** The locale of the language setting, or the device's when none is set. */
    public String getUserLocale() {
        return AppHelper.getRegionLocale(LanguageSettings.getInstance().getLanguageType());
    }

    /** The app API. */
    public ApiServiceWrapper getDataBuzzGo() {
        // Delegates to ApiClient, which rebuilds the service when the server setting changes, so
        // callers should not cache the result across such a change.
        return ApiClient.getService();
    }

    /** The ad helper: loads ads and reports their shows and clicks. */
    public AdManager getADHelper() {
        return AdManager.getInstance(this);
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public String getLocalApkPath() {
        return localApkPath;
    }

    public void setLocalApkPath(String localApkPath) {
        this.localApkPath = localApkPath;
    }

    public void setMtgMode(boolean mtgMode) {
        this.mtgMode = mtgMode;
    }

    /** Keeps the media domains the env check names. */
    public void updateDomainRouter(List<String> mediaDomains) {
        this.mediaDomains = mediaDomains;
    }
}
