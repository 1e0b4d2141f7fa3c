// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms.ads): hears how a load went and the ad's clicks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }
}
