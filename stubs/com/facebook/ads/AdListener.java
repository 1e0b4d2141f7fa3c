// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): the listener of a load.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
