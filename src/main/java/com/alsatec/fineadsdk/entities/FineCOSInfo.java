/*
 * Plain public fields for one offer; toString logs its ids, update time and click count but leaves
 * out the image and the link.
 */
package com.alsatec.fineadsdk.entities;

/**
 * One cos offer: the image a promo view shows and the link it opens. clickCount is kept on the
 * device while updateTime is unchanged.
 */
public class FineCOSInfo {
    public String fineAdId;
    public String fineAdIdCard;
    public int adType;
    public long updateTime;
    public int clickCount;
    public String imageUrl;
    public String linkUrl;

    @Override
    public String toString() {
        return "FineCOSInfo{fineAdIdCard=" + fineAdIdCard + ", adType=" + adType + ", updateTime=" + updateTime
                + ", clickCount=" + clickCount + "}";
    }
}
