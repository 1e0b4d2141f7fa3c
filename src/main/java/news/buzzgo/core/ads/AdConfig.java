/*
 * Central constants for the ad and promo placement ids, plus the one switch that redirects every
 * server base URL. Three of the getters return the same news ad id, so the feed ad, the generic ad
 * id and the preload all share one placement.
 */
package news.buzzgo.core.ads;

/**
 * The app's ad placement ids, the ids whose ad and promo (cos) configs are fetched at start, and
 * the `buzzgo.server` setting.
 */
public class AdConfig {

    /** Native ads: in the news feed and the ad cards, which also preload the next one. */
    private static final String NEWS_AD_ID = "1001";
    /**
     * The ad id for web pages; its config is fetched with the others in FA_AD_IDS.
     */
    private static final String WEB_PAGE_AD_ID = "1002";
    private static final String NATIVE_BANNER_AD_ID = "1005";

    /** The ad ids whose configs are fetched from the ad server. */
    public static final String[] FA_AD_IDS = {NEWS_AD_ID, WEB_PAGE_AD_ID, NATIVE_BANNER_AD_ID};

    /** The promo (cos) ids: 9001-9003 for motivated users, 9011-9013 for the others. */
    public static final String[] COS_IDS = {"9001", "9002", "9003", "9011", "9012", "9013"};

    public static String getNewsAdId() {
        return NEWS_AD_ID;
    }

    public static String getWebPageAdId() {
        return WEB_PAGE_AD_ID;
    }

    public static String getNativeBannerAdId() {
        return NATIVE_BANNER_AD_ID;
    }

    /**
     * Returns the same id as getNewsAdId, so changing NEWS_AD_ID moves this placement too.
     */
    public static String getAdId() {
        return NEWS_AD_ID;
    }

    public static String getPreloadAdId() {
        return NEWS_AD_ID;
    }

    /**
     * The base URL of a server the app calls: the `buzzgo.server` system property when it is set
     * (all servers then share it), else the given URL.
     */
    public static String server(String url) {
        // System properties are per process. A property set to the empty string counts as unset,
        // just like a missing one.
        String setting = System.getProperty("buzzgo.server");
        // With no property set, server(u) returns u. With the property set to S, every caller gets
        // S whatever it passed in.
        return setting == null || setting.isEmpty() ? url : setting;
    }
}
