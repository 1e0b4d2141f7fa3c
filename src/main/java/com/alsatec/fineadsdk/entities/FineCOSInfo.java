package com.alsatec.fineadsdk.entities;

/**
 * One cos offer. clickCount is kept on the device while updateTime is unchanged.
 */
public class FineCOSInfo {
    public String fineAdId;
    public String fineAdIdCard;
    public int adType;
    public long updateTime;
    public int clickCount;

    @Override
    public String toString() {
        return "FineCOSInfo{fineAdIdCard=" + fineAdIdCard + ", adType=" + adType + ", updateTime=" + updateTime
                + ", clickCount=" + clickCount + "}";
    }
}
