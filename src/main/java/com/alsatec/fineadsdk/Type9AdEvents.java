/*
 * Builds the Pangle event record for a display or a click, and matches two entities by the
 * identity of the ad they wrap.
 */
package com.alsatec.fineadsdk;

import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.bytedance.sdk.openadsdk.TTNativeAd;

/**
 * Ad events of Pangle entities (adType 9). PangleAdEntity fills no texts, so they are read from
 * the feed ad itself.
 */
public class Type9AdEvents {
    /** Both entities hold the same Pangle ad. */
    public static boolean isSameAd(BaseFineAdEntity a, BaseFineAdEntity b) {
        return a.oriEntity != null && a.oriEntity == b.oriEntity;
    }

    public static FineADInfoVo toInfoVo(boolean click, BaseFineAdEntity entity) {
        // When the entity wraps no TTNativeAd, each text falls back to the matching entity field,
        // so a record is still built.
        TTNativeAd ad = entity.oriEntity instanceof TTNativeAd ? (TTNativeAd) entity.oriEntity : null;
        // The ad's title fills both title slots, just as the Facebook and Mintegral builders pass
        // the entity title twice.
        return new FineADInfoVo(FineADInfoVo.AD_SOURCE_PANGLE, entity.showType, "", "",
                ad == null ? entity.title : ad.getTitle(), entity.logoUrl, ad == null ? entity.action : ad.getButtonText(),
                ad == null ? entity.describe : ad.getDescription(), ad == null ? entity.title : ad.getTitle(),
                entity.eventId, click);
    }
}
