/*
 * A plain public-field holder for one ad id's config; toString logs every field except place and
 * effectiveTime.
 */
package com.alsatec.fineadsdk.entities;

import java.util.List;

/**
 * The config of one ad id: its display settings, the impression counters kept on the device and
 * its groups of placements.
 */
public class FineAdInfoAdvanced {
    public String fineAdvancedAdId;
    public String place;
    public int showType;
    public int frequency;
    public int timeSpace;
    public int curFrequency;
    public long lastTime;
    public int effectiveTime;
    public List<FineAdInfoEx> adInfoExItems;

    /**
     * The only accessor in the class; every other field is read and written directly.
     */
    public int getEffectiveTime() {
        return effectiveTime;
    }

    @Override
    public String toString() {
        return "FineAdInfoAdvanced{fineAdvancedAdId=" + fineAdvancedAdId + ", showType=" + showType
                + ", frequency=" + frequency + ", curFrequency=" + curFrequency + ", timeSpace=" + timeSpace
                + ", lastTime=" + lastTime + ", adInfoExItems=" + adInfoExItems + "}";
    }
}
