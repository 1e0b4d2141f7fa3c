/*
 * Adapts a Pangle ad object to the BaseFineAdEntity fields and tags it with adType 9. setOriEntity
 * binds an ad only while none is bound. For a TTFeedAd it copies the title, description and button
 * text into title, describe and action; other ad objects, such as a reward video, are bound
 * without filling any fields.
 */
package com.alsatec.fineadsdk.pangle;

import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.bytedance.sdk.openadsdk.TTFeedAd;

public class PangleAdEntity<T> extends BaseFineAdEntity {

    public PangleAdEntity(Object ad, int showType) {
        // The base gets null so that setOriEntity finds the slot empty and binds ad; a null ad
        // leaves the entity unbound for a later setOriEntity.
        super(null, showType);
        this.adType = 9;
        setOriEntity(ad);
    }

    @Override
    protected void performClick() {
        if (this.oriEntity == null) {
            throw new IllegalStateException("oriAdEntity is null");
        }
    }

    @Override
    protected String describeEntity() {
        if (oriEntity == null) {
            return "null ad entity";
        }
        return "unknow error";
    }

    @Override
    public String toString() {
        return "PangleAdEntity{" +
                "eventId=" + eventId + ", " +
                "oriEntity=" + oriEntity + ", " +
                "adObject=" + adObject + ", " +
                "adView=" + adView + ", " +
                "title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", describe='" + describe + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", rating='" + rating + '\'' +
                ", action='" + action + '\'' +
                ", price='" + price + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", time=" + time +
                ", adType=" + adType +
                '}';
    }

    @Override
    public void setOriEntity(Object oriEntity) {
        this.adType = 9;
        // Example: with ad A bound, setOriEntity(B) returns without change, while setOriEntity(A)
        // copies A's texts again.
        if (this.oriEntity == null) {
            this.oriEntity = oriEntity;
        } else if (this.oriEntity != oriEntity) {
            return;
        }
        this.oriEntity = oriEntity;
        if (this.oriEntity instanceof TTFeedAd) {
            TTFeedAd ad = (TTFeedAd) this.oriEntity;
            title = ad.getTitle();
            describe = ad.getDescription();
            action = ad.getButtonText();
        }
    }
}
