/*
 * Builds the Mintegral event record from a campaign entity, and matches entities by campaign id
 * rather than by object.
 */
package com.alsatec.fineadsdk;

import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.mbridge.msdk.out.Campaign;

/**
 * Ad events of Mintegral entities (adType 8).
 */
public class Type8AdEvents {
    /** Both entities hold campaigns with the same id. */
    public static boolean isSameAd(BaseFineAdEntity a, BaseFineAdEntity b) {
        // Two different Campaign objects with equal ids count as the same ad, and an entity that
        // wraps anything other than a Campaign never matches.
        return a.oriEntity instanceof Campaign && b.oriEntity instanceof Campaign
                && ((Campaign) a.oriEntity).getId().equals(((Campaign) b.oriEntity).getId());
    }

    public static FineADInfoVo toInfoVo(boolean click, BaseFineAdEntity entity) {
        // Without a Campaign, the id and package slots fall back to empty strings, while the texts
        // still come from the entity's own fields.
        Campaign campaign = entity.oriEntity instanceof Campaign ? (Campaign) entity.oriEntity : null;
        return new FineADInfoVo(FineADInfoVo.AD_SOURCE_MTG, entity.showType, campaign == null ? "" : campaign.getId(),
                campaign == null ? "" : campaign.getPackageName(), entity.title, entity.logoUrl, entity.action,
                entity.describe, entity.title, entity.eventId, click);
    }
}
