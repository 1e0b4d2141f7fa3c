// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms.ads): one ad request.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
