/*
 * Builds the AdMob event record for a display or a click, and matches two entities by the identity
 * of the ad object they wrap.
 */
package com.alsatec.fineadsdk;

import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineADInfoVo;

/**
 * Ad events of AdMob entities (adType 3).
 */
public class Type3AdEvents {
    /** Both entities hold the same AdMob native ad. */
    public static boolean isSameAd(BaseFineAdEntity a, BaseFineAdEntity b) {
        return a.oriEntity != null && a.oriEntity == b.oriEntity;
    }

    public static FineADInfoVo toInfoVo(boolean click, BaseFineAdEntity entity) {
        // AdMob supplies no placement or package id here, so both slots are empty; subTitle goes
        // where the Facebook and Mintegral builders pass the title a second time.
        return new FineADInfoVo(FineADInfoVo.AD_SOURCE_ADMOB, entity.showType, "", "", entity.title,
                entity.logoUrl, entity.action, entity.describe, entity.subTitle, entity.eventId, click);
    }
}
