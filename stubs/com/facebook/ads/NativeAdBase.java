// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): a native ad whose texts are made from its placement id once it is loaded.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class NativeAdBase extends PlacementAd {
    private boolean destroyed;

    protected NativeAdBase(Context context, String placementId) {
        super(placementId);
    }

    /** A native ad keeps its answer without a listener too (NativeAdsManager loads it so), but none once destroyed. */
    @Override
    AdListener take(AdError error) {
        if (destroyed) {
            return null;
        }
        loaded = error == null;
        return listener;
    }

    /** Clicks on the given views (or on the ad view itself) reach the listener's onAdClicked. */
    void registerClicks(View adView, List<View> clickable) {
        View.OnClickListener onClick = v -> {
            if (listener != null) {
                listener.onAdClicked(this);
            }
        };
        if (clickable == null) {
            adView.setOnClickListener(onClick);
        } else {
            for (View view : clickable) {
                view.setOnClickListener(onClick);
            }
        }
    }

    /**
     * Once loaded, texts are fixed words plus the placement id (e.g. "Advertiser p#1"), with
     * "Sponsored" and "Install" constant; the Audience Network SDK returns the served ad's own
     * texts.
     */
    private String text(String what) {
        return loaded ? what + " " + getPlacementId() : null;
    }

    public String getAdvertiserName() {
        return text("Advertiser");
    }

    public String getSponsoredTranslation() {
        return loaded ? "Sponsored" : null;
    }

    public String getAdBodyText() {
        return text("Body of");
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    /** No rating is known for these ads. */
    public Double getAdStarRating() {
        return null;
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
