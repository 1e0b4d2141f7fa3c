// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): the listener of a native ad.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
