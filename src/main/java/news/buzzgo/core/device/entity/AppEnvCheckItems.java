/*
 * A Gson bean for the env check answer, kept as the server sent it. Package and country lists stay
 * as raw comma-separated text to be split later, while mediaDomains arrives as a JSON array. When
 * the server omits a field, booleans default to false and strings, lists and appVersionInfo to
 * null, so every check and flag is off by default. Only getters exist, so the object is read-only
 * once parsed.
 */
package news.buzzgo.core.device.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The install server's env check list: which checks to run, the package lists they use (comma
 * separated), the earn flag and the latest version's info.
 */
public class AppEnvCheckItems {
    @SerializedName("checkLocale")
    private boolean checkLocale;
    /**
     * Comma-separated country codes as raw text; null when absent.
     */
    @SerializedName("appSupportCountry")
    private String appSupportCountry;
    @SerializedName("checkSecondEnter")
    private boolean checkSecondEnter;
    /**
     * Raw comma-separated text, like checkMayHave and checkMayHave2; none of them is split here.
     */
    @SerializedName("checkMustHave")
    private String checkMustHave;
    @SerializedName("checkMayHave")
    private String checkMayHave;
    @SerializedName("checkMayHave2")
    private String checkMayHave2;
    @SerializedName("showEarn")
    private boolean showEarn;
    /**
     * Null when the server omits it, so callers must check before reading version details.
     */
    @SerializedName("appVersionInfo")
    private AppVersionInfo appVersionInfo;
    /**
     * The JSON name "rootApps" maps to a field named rootAppsText, so renaming the field does not
     * change the key it reads.
     */
    @SerializedName("rootApps")
    private String rootAppsText;
    @SerializedName("requestIPAddr")
    private String requestIPAddr;
    /**
     * Defaults to false when omitted; this is the same type that App.setMtgMode takes.
     */
    @SerializedName("mtgMode")
    private boolean mtgMode;
    /**
     * The only list parsed as a JSON array rather than text; it matches the type that
     * App.updateDomainRouter takes.
     */
    @SerializedName("mediaDomains")
    private List<String> mediaDomains;
    /**
     * These three keys map to fields with a Text suffix, and like rootApps they hold unsplit
     * comma-separated text.
     */
    @SerializedName("suspiciousApps")
    private String suspiciousAppsText;
    @SerializedName("popularApps")
    private String popularAppsText;
    @SerializedName("watchedApps")
    private String watchedAppsText;

    public boolean isCheckLocale() {
        return checkLocale;
    }

    public String getAppSupportCountry() {
        return appSupportCountry;
    }

    public boolean isCheckSecondEnter() {
        return checkSecondEnter;
    }

    public String getCheckMustHave() {
        return checkMustHave;
    }

    public String getCheckMayHave() {
        return checkMayHave;
    }

    public String getCheckMayHave2() {
        return checkMayHave2;
    }

    public boolean isShowEarn() {
        return showEarn;
    }

    public AppVersionInfo getAppVersionInfo() {
        return appVersionInfo;
    }

    public String getRootAppsText() {
        return rootAppsText;
    }

    public String getRequestIPAddr() {
        return requestIPAddr;
    }

    public boolean isMtgMode() {
        return mtgMode;
    }

    public List<String> getMediaDomains() {
        return mediaDomains;
    }

    public String getSuspiciousAppsText() {
        return suspiciousAppsText;
    }

    public String getPopularAppsText() {
        return popularAppsText;
    }

    public String getWatchedAppsText() {
        return watchedAppsText;
    }

    @Override
    public String toString() {
        // Prints only the flags and version info, leaving out the package lists, countries and
        // requestIPAddr.
        return "AppEnvCheckItems{showEarn=" + showEarn + ", checkLocale=" + checkLocale
                + ", checkSecondEnter=" + checkSecondEnter + ", mtgMode=" + mtgMode
                + ", appVersionInfo=" + appVersionInfo + '}';
    }
}
