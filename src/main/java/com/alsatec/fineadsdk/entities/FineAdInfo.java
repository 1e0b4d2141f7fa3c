/*
 * A plain holder for one network placement: the server's fields plus the counters used for the
 * frequency and time-spacing checks.
 */
package com.alsatec.fineadsdk.entities;

/**
 * One ad placement of one network (sdkType) as the server sends it. AdRepository copies showType,
 * frequency and timeSpace onto it from its FineAdInfoAdvanced and builds its id card.
 */
public class FineAdInfo {
    public String fineAdId;
    public String fineAdIdCard;
    public int sdkType;
    public int showType;
    public String placementId;
    public String accountId;
    public int frequency;
    public int curFrequency;
    public int timeSpace;
    public long lastTime;

    @Override
    public String toString() {
        // Prints only the identifying fields; frequency, curFrequency, timeSpace and lastTime are
        // left out of logs.
        return "FineAdInfo{fineAdId=" + fineAdId + ", fineAdIdCard=" + fineAdIdCard + ", sdkType=" + sdkType
                + ", showType=" + showType + ", placementId=" + placementId + ", accountId=" + accountId + "}";
    }
}
