// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): a native ad whose texts are made from its placement id once it is loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private boolean loaded;
    private boolean destroyed;
    AdListener listener;

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = AdError.forPlacement(placementId);
            if (destroyed) {
                return;
            }
            loaded = error == null;
            if (listener != null && error != null) {
                listener.onError(this, error);
            } else if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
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

    private String text(String what) {
        return loaded ? what + " " + placementId : null;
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
