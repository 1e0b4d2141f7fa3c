/*
 * Wraps an AdMob NativeAd in the common entity and copies its headline, advertiser, body and call
 * to action into the shared text fields.
 */
package com.alsatec.fineadsdk.admob;

import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Wraps one AdMob native ad; adType 3 marks AdMob entities.
 */
public class AdMobAdEntity<T> extends BaseFineAdEntity {

    public AdMobAdEntity(Object ad, int showType) {
        // The super constructor is given null; setOriEntity below is what stores the ad and fills
        // in the texts.
        super(null, showType);
        setOriEntity(ad);
    }

    @Override
    protected void performClick() {
        // A click only checks that an ad is held and triggers nothing by itself.
        if (oriEntity == null) {
            throw new IllegalStateException("oriAdEntity is null");
        }
    }

    @Override
    protected String describeEntity() {
        if (oriEntity == null) {
            return "null ad entity";
        }
        return ((NativeAd) oriEntity).getHeadline();
    }

    @Override
    public void setOriEntity(Object ad) {
        adType = 3;
        // The first ad set stays: a later call with a different object is ignored, while the same
        // object passed again refreshes the texts and the time.
        if (oriEntity == null) {
            oriEntity = ad;
        } else if (oriEntity != ad) {
            return;
        }
        if (oriEntity instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) oriEntity;
            title = nativeAd.getHeadline();
            subTitle = nativeAd.getAdvertiser();
            describe = nativeAd.getBody();
            action = nativeAd.getCallToAction();
        }
        // time is stamped only on an accepted set, never on an ignored one.
        time = System.currentTimeMillis();
    }
}
