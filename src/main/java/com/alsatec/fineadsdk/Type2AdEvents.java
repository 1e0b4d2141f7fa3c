/*
 * Turns a Facebook ad entity into the event record sent for a display or a click, and tells
 * whether two entities wrap the very same ad object.
 */
package com.alsatec.fineadsdk;

import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.facebook.ads.Ad;

/**
 * Ad events of Facebook entities (adType 2).
 */
public class Type2AdEvents {
    /** Both entities hold the same Facebook ad. */
    public static boolean isSameAd(BaseFineAdEntity a, BaseFineAdEntity b) {
        // Compares by identity, not equals: when a holds no ad, the result is false whatever b
        // holds.
        return a.oriEntity != null && a.oriEntity == b.oriEntity;
    }

    public static FineADInfoVo toInfoVo(boolean click, BaseFineAdEntity entity) {
        // The placement id is read from the wrapped Ad when there is one, or else left as an empty
        // string.
        String placementId = entity.oriEntity instanceof Ad ? ((Ad) entity.oriEntity).getPlacementId() : "";
        return new FineADInfoVo(FineADInfoVo.AD_SOURCE_FACEBOOK, entity.showType, placementId, "", entity.title,
                entity.logoUrl, entity.action, entity.describe, entity.title, entity.eventId, click);
    }
}
