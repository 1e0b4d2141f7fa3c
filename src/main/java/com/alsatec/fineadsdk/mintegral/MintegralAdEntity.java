/*
 * Wraps a Mintegral Campaign in the common entity and copies the app name, app description and
 * call to action into the shared text fields.
 */
package com.alsatec.fineadsdk.mintegral;

import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.mbridge.msdk.out.Campaign;

/**
 * Wraps one Mintegral campaign; adType 8 marks Mintegral entities.
 */
public class MintegralAdEntity<T> extends BaseFineAdEntity {

    public MintegralAdEntity(Object campaign, int showType) {
        // null is passed to the super constructor; setOriEntity is what stores the campaign and
        // fills in the texts.
        super(null, showType);
        setOriEntity(campaign);
    }

    @Override
    protected void performClick() {
        // A click only checks that a campaign is held and triggers nothing by itself.
        if (oriEntity == null) {
            throw new IllegalStateException("oriAdEntity is null");
        }
    }

    @Override
    protected String describeEntity() {
        if (oriEntity == null) {
            return "null ad entity";
        }
        // The entity is described by the campaign's app description.
        return ((Campaign) oriEntity).getAppDesc();
    }

    @Override
    public void setOriEntity(Object campaign) {
        adType = 8;
        // Only the first campaign is kept: a different one passed later is ignored, and the same
        // one passed again refreshes the texts and the time.
        if (oriEntity == null) {
            oriEntity = campaign;
        } else if (oriEntity != campaign) {
            return;
        }
        if (oriEntity instanceof Campaign) {
            Campaign c = (Campaign) oriEntity;
            title = c.getAppName();
            describe = c.getAppDesc();
            action = c.getAdCall();
        }
        time = System.currentTimeMillis();
    }
}
