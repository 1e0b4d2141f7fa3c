/*
 * Plain public fields for one report; adId is a boxed Integer, so it can be null.
 */
package com.alsatec.fineadsdk.entities;

/**
 * Body of one cos user action report.
 */
public class UserActionRequest {
    public int appVersion;
    public Integer adId;
    public String packageName;
    public int actionType;
    public String eventId;
}
