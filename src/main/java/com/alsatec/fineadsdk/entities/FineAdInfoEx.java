/*
 * Pairs a group id with its ordered placements; toString prints each placement through
 * FineAdInfo's own toString.
 */
package com.alsatec.fineadsdk.entities;

import java.util.List;

/**
 * One group of placements of an ad id, tried in order.
 */
public class FineAdInfoEx {
    public String fineExAdId;
    public List<FineAdInfo> adItems;

    @Override
    public String toString() {
        return "FineAdInfoEx{fineExAdId=" + fineExAdId + ", adItems=" + adItems + "}";
    }
}
