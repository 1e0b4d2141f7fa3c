// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): a banner, a View that shows its placement id once loaded.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setHeight((int) (adSize.height * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /**
     * Unlike the real banner, nothing is fetched here: success only sets the text "Ad <id>" and a
     * click handler.
     */
    public void loadAd(LoadAdConfig config) {
        AdListener listener = config.listener;
        PlacementAd.post(this, error -> {
            if (destroyed || listener == null) {
                return null;
            }
            if (error == null) {
                setText("Ad " + placementId);
                setOnClickListener(v -> listener.onAdClicked(this));
            }
            return listener;
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
