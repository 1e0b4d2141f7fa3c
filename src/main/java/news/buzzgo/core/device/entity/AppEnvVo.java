/*
 * Describes one report of the device's environment as Gson-serialized fields whose JSON keys are
 * fixed by the annotations, so Java fields can be renamed without changing the payload. All values
 * come in through the constructor and there are no getters, so after construction the values are
 * read only by serialization. The nested AppEntry records one package name and whether it was
 * found installed.
 */
package news.buzzgo.core.device.entity;

import com.google.gson.annotations.SerializedName;

/** The device environment uploaded to the install server at most once a day. */
public class AppEnvVo {
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("suspicious")
    private boolean suspicious;
    @SerializedName("rootApp")
    private boolean rootApp;
    @SerializedName("openId")
    private String openId;
    @SerializedName("gaid")
    private String gaid;
    @SerializedName("country")
    private String country;
    @SerializedName("networkType")
    private int networkType;
    @SerializedName("popularApps")
    private String popularApps;
    @SerializedName("watchedApps")
    private String watchedApps;
    @SerializedName("osVersion")
    private String osVersion;
    @SerializedName("model")
    private String model;
    @SerializedName("parallelType")
    private int parallelType;
    @SerializedName("parallelName")
    private String parallelName;

    /**
     * Stores every argument unchecked and in order. Several neighbours share a type (the two
     * booleans, the run of Strings, the two ints), so a swapped argument still compiles and is
     * sent silently.
     */
    public AppEnvVo(String packageName, boolean suspicious, boolean rootApp, String openId, String gaid,
                    String country, int networkType, String popularApps, String watchedApps, String osVersion,
                    String model, int parallelType, String parallelName) {
        this.packageName = packageName;
        this.suspicious = suspicious;
        this.rootApp = rootApp;
        this.openId = openId;
        this.gaid = gaid;
        this.country = country;
        this.networkType = networkType;
        this.popularApps = popularApps;
        this.watchedApps = watchedApps;
        this.osVersion = osVersion;
        this.model = model;
        this.parallelType = parallelType;
        this.parallelName = parallelName;
    }

    /** One package of a checked list and whether it is installed. */
    public static class AppEntry {
        @SerializedName("pkg")
        private String pkg;
        @SerializedName("installed")
        private boolean installed;

        /**
         * installed keeps its default false here, so an entry reads as not installed until
         * setInstalled is called.
         */
        public AppEntry(String pkg) {
            this.pkg = pkg;
        }

        public String getPkg() {
            return pkg;
        }

        public boolean isInstalled() {
            return installed;
        }

        public void setInstalled(boolean installed) {
            this.installed = installed;
        }
    }
}
