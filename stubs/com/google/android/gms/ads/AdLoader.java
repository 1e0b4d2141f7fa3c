// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms.ads): loads native ads for one ad unit, each ad's texts made from the unit id.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeListener, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    /** Each ad reaches onNativeAdLoaded in turn; a no-fill unit reaches onAdFailedToLoad. */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // No request is made and request is ignored: a null unit or one starting "nofill"
            // fails with no fill, any other gets exactly max(1, maxNumberOfAds) ads, unit#1 on;
            // Google Mobile Ads may deliver fewer.
            if (adUnitId == null || adUnitId.startsWith("nofill")) {
                adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill for " + adUnitId));
                return;
            }
            for (int i = 1; i <= Math.max(1, maxNumberOfAds); i++) {
                NativeAd ad = new NativeAd(adUnitId + "#" + i);
                nativeListener.onNativeAdLoaded(ad);
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeListener, adListener);
        }
    }
}
