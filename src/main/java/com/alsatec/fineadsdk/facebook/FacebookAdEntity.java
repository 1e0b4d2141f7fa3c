/*
 * Wraps one Facebook ad object as a FineAd entity: setOriEntity adopts the ad, copies text fields
 * from native and native banner ads and stamps the load time, while performClick requires a
 * wrapped ad and describeEntity reports on it.
 */
package com.alsatec.fineadsdk.facebook;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeBannerAd;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;

public class FacebookAdEntity<T> extends BaseFineAdEntity {
    public FacebookAdEntity(Object ad, int showType) {
        super(ad, showType);
    }


    /**
     * Copies display text from the ad; if a getter throws NullPointerException the trace is
     * printed and fields assigned before it keep their new values.
     */
    private void populateNativeFields(NativeAdBase nativeAd) {
        try {
            title = nativeAd.getAdvertiserName();
            subTitle = nativeAd.getSponsoredTranslation();
            describe = nativeAd.getAdBodyText();
            action = nativeAd.getAdCallToAction();
            rating = String.valueOf(nativeAd.getAdStarRating());
            // Fixed media size used for Facebook native ads
            width = 796;
            height = 416;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void performClick() {
        if (oriEntity == null) {
            throw new IllegalStateException("oriAdEntity is null");
        }
    }

    @Override
    public String describeEntity() {
        if (oriEntity == null) {
            return "null ad entity";
        } else if (oriEntity instanceof NativeAd) {
            return ((NativeAd) oriEntity).getAdBodyText();
        }
        return "unknow error";
    }


    @Override
    public void setOriEntity(Object ad) {
        // adType is set even when the call is rejected below because another ad is already held.
        adType = 2;
        if (oriEntity == null) {
            oriEntity = ad;
        } else {
            if (oriEntity != ad) {
                return;
            }
        }

        if (oriEntity instanceof NativeAd || oriEntity instanceof NativeBannerAd) {
            populateNativeFields((NativeAdBase) oriEntity);
        }
        this.time = System.currentTimeMillis();
    }

}
