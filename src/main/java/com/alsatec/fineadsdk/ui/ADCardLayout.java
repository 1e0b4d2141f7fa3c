/*
 * Inflates one ad into a card and wires up its clicks. setFineAdId runs a FineAdLoader for the id,
 * and its success callback records an impression and then calls showAd; setFineAdEntity calls
 * showAd directly and records nothing. showAd either adds a ready-made ad view or fills an
 * inflated layout, choosing the layout by network and by isBannerCard. Facebook ads register their
 * clickable views with the network, while other ads get a local listener that calls the entity's
 * onClick and then the AdDialogListener.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.fineadsdk.FineAdLoader;
import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.FineAdUtil;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A card that shows one native ad in its network's layout: a Facebook ad in the Facebook layout,
 * bound for clicks through the network with its options view in the ad-choices container, any
 * other ad in the other (Mintegral) layout. Only the action view takes clicks unless setClickAll
 * makes the whole card clickable. The AdDialogListener hears each shown ad and each click.
 */
public class ADCardLayout extends FrameLayout implements AdListener2 {
    private AdDialogListener adDialogListener;
    private boolean clickAll;
    /**
     * Both Facebook defaults are the same small layout, so a banner card looks like a normal card
     * until setFacebookAdLayout supplies a different banner layout.
     */
    private int facebookLayout = R.layout.fine_ad_feed_list_facebook_small;
    private int facebookBannerLayout = R.layout.fine_ad_feed_list_facebook_small;
    /**
     * Looked up inside whichever Facebook layout is inflated, so it must name a view in that
     * layout.
     */
    private int adChoicesContainerId = R.id.ad_choice_container_fb;
    private int mintegralLayout = R.layout.fine_ad_feed_list_mintegral_small;
    private int mintegralBannerLayout = R.layout.fine_ad_feed_list_mintegral_small;
    /**
     * Kept so that the next setFineAdId can release it before starting another load.
     */
    private FineAdLoader loader;
    private String fineAdId;

    public ADCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True for a card that shows native banners, which takes the second layout of each network. */
    protected boolean isBannerCard() {
        return false;
    }

    public void setAdDialogListener(AdDialogListener listener) {
        this.adDialogListener = listener;
    }

    public void setClickAll(boolean clickAll) {
        this.clickAll = clickAll;
    }

    public void setFacebookAdLayout(int layout, int bannerLayout, int adChoicesContainerId) {
        this.facebookLayout = layout;
        this.facebookBannerLayout = bannerLayout;
        this.adChoicesContainerId = adChoicesContainerId;
    }

    public void setMintegralAdLayout(int layout, int bannerLayout) {
        this.mintegralLayout = layout;
        this.mintegralBannerLayout = bannerLayout;
    }

    /** Loads an ad for the id and shows it once it arrives; an earlier pending load is dropped. */
    public void setFineAdId(String fineAdId) {
        if (loader != null) {
            loader.release();
        }
        this.fineAdId = fineAdId;
        // The card is the loader's listener, so results come back to this class's
        // onFineAdLoadSuccess and onFineAdLoadError.
        loader = new FineAdLoader(getContext(), fineAdId, 0, this);
        loader.loadNetAd();
    }

    public void setFineAdEntity(BaseFineAdEntity ad) {
        // Shows the entity as it is: no loader runs and no impression is recorded.
        showAd(ad);
    }

    private void showAd(final BaseFineAdEntity ad) {
        // Every show starts from an empty card, so a new ad always replaces the previous one.
        removeAllViews();
        if (ad.adView != null) {
            // A banner comes as its own view, left on the entity for the host to attach.
            addView(ad.adView);
            if (adDialogListener != null) {
                adDialogListener.onAdLoad(ad);
            }
            return;
        }
        // Any ad that is neither a Facebook NativeAd nor a NativeBannerAd, AdMob and Pangle
        // included, gets the Mintegral layout and the local click path.
        boolean facebook = ad.oriEntity instanceof NativeAd || ad.oriEntity instanceof NativeBannerAd;
        int layout = facebook ? (isBannerCard() ? facebookBannerLayout : facebookLayout)
                : (isBannerCard() ? mintegralBannerLayout : mintegralLayout);
        // attachToRoot is false; the card is attached later, inside a NativeAdLayout for Facebook
        // ads or directly otherwise.
        View card = LayoutInflater.from(getContext()).inflate(layout, this, false);
        ((TextView) card.findViewById(R.id.ad_title)).setText(ad.title);
        ((TextView) card.findViewById(R.id.ad_text)).setText(ad.describe);
        TextView action = card.findViewById(R.id.ad_action);
        action.setText(ad.action);
        View icon = card.findViewById(R.id.ad_icon);
        // With clickAll on, the card itself, the icon, the title and the text join the action
        // view; with it off, only the action button takes clicks.
        List<View> clickable = clickAll ? new ArrayList<>(Arrays.asList(card, icon,
                card.findViewById(R.id.ad_title), card.findViewById(R.id.ad_text), action))
                : new ArrayList<View>(Arrays.asList(action));

        if (facebook) {
            NativeAdLayout adLayout = new NativeAdLayout(getContext());
            adLayout.addView(card);
            addView(adLayout);
            // findViewById gives null when the chosen layout has no view with this id.
            ViewGroup adChoices = card.findViewById(adChoicesContainerId);
            if (ad.oriEntity instanceof NativeAd) {
                // The icon slot is cast to MediaView, so every Facebook layout must use a
                // MediaView in that place.
                FineAdManager.bindAdView(card, null, (MediaView) icon, clickable, adChoices,
                        (NativeAd) ad.oriEntity, adLayout);
            } else {
                ((NativeBannerAd) ad.oriEntity).registerViewForInteraction(card, (MediaView) icon, clickable);
            }
        } else {
            // For the other networks the icon is an ImageView loaded from the entity's logo URL.
            FineAdManager.loadImage((ImageView) icon, ad.logoUrl);
            OnClickListener onClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity handles the click first, and only then is the dialog listener
                    // told.
                    ad.onClick(v);
                    onFineAdClick(ad);
                }
            };
            for (View view : clickable) {
                view.setOnClickListener(onClick);
            }
            addView(card);
        }
        // Reached from both layout paths once the card is attached; the ad-view path returned
        // earlier with its own call.
        if (adDialogListener != null) {
            adDialogListener.onAdLoad(ad);
        }
    }

    @Override
    public void onFineAdLoadSuccess(List<BaseFineAdEntity> ads) {
        // A list load shows only its first ad; a null or empty list shows nothing and leaves the
        // card as it was.
        if (ads != null && ads.size() > 0) {
            onFineAdLoadSuccess(ads.get(0));
        }
    }

    @Override
    public void onFineAdLoadSuccess(BaseFineAdEntity ad) {
        // an ad loaded by id counts against its config's frequency and timeSpace caps
        FineAdUtil.recordImpression(getContext(), fineAdId);
        showAd(ad);
    }

    @Override
    public void onFineAdLoadError(BaseFineAdEntity ad, FineAdError error) {
        // Nothing is shown on a failure, and the card keeps whatever views it already had.
        FineAdUtil.logError("ADCardLayout, no ad: " + error);
    }

    @Override
    public void onFineAdClick(BaseFineAdEntity ad) {
        // Reached from the local click listener, and from the loader too, since this card is its
        // listener.
        if (adDialogListener != null) {
            adDialogListener.onAdClick(ad);
        }
    }
}
