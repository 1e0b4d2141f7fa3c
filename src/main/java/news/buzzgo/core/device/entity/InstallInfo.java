/*
 * Carries the install report as Gson-serialized fields under fixed JSON keys, set once through the
 * constructor and read only by serialization. The nested ReferrerInfo keeps the store's referrer
 * with its click and install times and an instant flag. Its getters expose the values that an
 * InstallInfo takes as referrer, clickTime, installTime and instant.
 */
package news.buzzgo.core.device.entity;

import com.google.gson.annotations.SerializedName;

/** The install report sent once to the install server. */
public class InstallInfo {
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("versionCode")
    private int versionCode;
    @SerializedName("referrer")
    private String referrer;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("androidId")
    private String androidId;
    @SerializedName("time")
    private long time;
    @SerializedName("root")
    private boolean root;
    @SerializedName("gaid")
    private String gaid;
    @SerializedName("clickTime")
    private long clickTime;
    @SerializedName("installTime")
    private long installTime;
    @SerializedName("instant")
    private boolean instant;
    @SerializedName("installer")
    private String installer;

    /**
     * Takes twelve positional arguments with runs of the same type (three Strings, then later two
     * longs), so a swap compiles. Note that clickTime comes before installTime here but after it
     * in ReferrerInfo's constructor.
     */
    public InstallInfo(String packageName, int versionCode, String referrer, String deviceId, String androidId,
                       long time, boolean root, String gaid, long clickTime, long installTime, boolean instant,
                       String installer) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.referrer = referrer;
        this.deviceId = deviceId;
        this.androidId = androidId;
        this.time = time;
        this.root = root;
        this.gaid = gaid;
        this.clickTime = clickTime;
        this.installTime = installTime;
        this.instant = instant;
        this.installer = installer;
    }

    /** The install referrer as the store handed it, kept until the install is reported. */
    public static class ReferrerInfo {
        @SerializedName("referrer")
        private String referrer;
        /**
         * installVersion has no getter, so it leaves the object only through Gson.
         */
        @SerializedName("installVersion")
        private String installVersion;
        @SerializedName("installTime")
        private long installTime;
        @SerializedName("clickTime")
        private long clickTime;
        /**
         * The JSON key is "flag", not "instant"; changing the key would leave JSON written under
         * "flag" unread into this field.
         */
        @SerializedName("flag")
        private boolean instant;

        public ReferrerInfo(String referrer, String installVersion, long installTime, long clickTime, boolean instant) {
            this.referrer = referrer;
            this.installVersion = installVersion;
            this.installTime = installTime;
            this.clickTime = clickTime;
            this.instant = instant;
        }

        public String getReferrer() {
            return referrer;
        }

        public long getClickTime() {
            return clickTime;
        }

        public long getInstallTime() {
            return installTime;
        }

        public boolean isInstant() {
            return instant;
        }

        @Override
        public String toString() {
            // Omits installVersion and the instant flag.
            return "ReferrerInfo{" + referrer + ", click=" + clickTime + ", install=" + installTime + '}';
        }
    }
}
