/*
 * Holds the install server's version answer as Gson fills it from JSON. There is no constructor
 * and there are no setters, so the fields are written only by deserialization. The two flags read
 * false and the boxed numbers read null when the JSON lacks their keys.
 */
package news.buzzgo.core.device.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The latest app version the install server announces: from the store (gpUpgrade) or as an APK
 * to download from downloadUrl, of size bytes.
 */
public class AppVersionInfo {
    @SerializedName("showUpdateWindow")
    private boolean showUpdateWindow;
    @SerializedName("gpUpgrade")
    private boolean gpUpgrade;
    /**
     * Boxed so that an absent key stays null rather than becoming 0; unboxing such a value without
     * a null check throws.
     */
    @SerializedName("latestVersionCode")
    private Integer latestVersionCode;
    @SerializedName("minAvailableVersion")
    private Integer minAvailableVersion;
    @SerializedName("size")
    private Integer size;
    @SerializedName("versionDescription")
    private String versionDescription;
    @SerializedName("downloadUrl")
    private String downloadUrl;

    public boolean isShowUpdateWindow() {
        return showUpdateWindow;
    }

    public boolean isGpUpgrade() {
        return gpUpgrade;
    }

    public Integer getLatestVersionCode() {
        return latestVersionCode;
    }

    public Integer getMinAvailableVersion() {
        return minAvailableVersion;
    }

    public Integer getSize() {
        return size;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Leaves out showUpdateWindow, minAvailableVersion and the description, so a log line does not
     * show them.
     */
    @Override
    public String toString() {
        return "AppVersionInfo{latest=" + latestVersionCode + ", gp=" + gpUpgrade + ", size=" + size
                + ", url=" + downloadUrl + '}';
    }
}
