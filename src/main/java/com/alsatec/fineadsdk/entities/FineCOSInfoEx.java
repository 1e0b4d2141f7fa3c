/*
 * A plain holder of a booth id, its adType and its offer list; FineIcon only ever shows the first
 * offer of the list.
 */
package com.alsatec.fineadsdk.entities;

import java.util.List;

/**
 * The cos config of one booth id and its offers.
 */
public class FineCOSInfoEx {
    public String fineExAdId;
    public int adType;
    public List<FineCOSInfo> adItems;

    @Override
    public String toString() {
        return "FineCOSInfoEx{fineExAdId=" + fineExAdId + ", adType=" + adType + ", adItems=" + adItems + "}";
    }
}
