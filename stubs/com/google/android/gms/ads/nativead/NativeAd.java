// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms.ads): a loaded native ad.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    private String name;

    public NativeAd(String name) {
        this.name = name;
    }

    /**
     * Texts derive from the name; the SDK returns the served ad's.
     */
    public String getHeadline() {
        return name == null ? null : "Headline " + name;
    }

    public String getBody() {
        return name == null ? null : "Body of " + name;
    }

    public String getCallToAction() {
        return name == null ? null : "Install";
    }

    public String getAdvertiser() {
        return name == null ? null : "Advertiser " + name;
    }

    /** A destroyed ad has no texts. */
    public void destroy() {
        name = null;
    }
}
