/*
 * Carries one ad record: source code, show type, ad id, package and app name, iconUrl, adCall,
 * headline, advertiser name, event id and a click flag. Gson maps each field to the JSON key of
 * the same name through @SerializedName. The static AD_SOURCE_ values name the source codes. Every
 * field is set in the constructor; showType, iconUrl and adCall have neither getter nor setter, so
 * they change only through construction or Gson.
 */
package com.alsatec.fineadsdk.entities;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class FineADInfoVo {
    /**
     * id has package access while the other fields are private, so classes in this package can
     * read and write it without the accessors.
     */
    @SerializedName("id")
    String id;
    @SerializedName("source")
    private int source;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("appName")
    private String appName;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("adCall")
    private String adCall;
    @SerializedName("adHeadline")
    private String adHeadline;
    @SerializedName("advertiserName")
    private String advertiserName;
    @SerializedName("eventId")
    private String eventId;
    @SerializedName("click")
    private boolean click;
    @SerializedName("showType")
    private int showType;

    /**
     * AD_SOURCE_MTG has no initializer, so it takes the int default 0. The sources are therefore
     * numbered 0 to 4.
     */
    public static int AD_SOURCE_MTG;
    /**
     * These are static but not final, so they are not compile-time constants: they cannot serve as
     * switch case labels and any code can reassign them.
     */
    public static int AD_SOURCE_FACEBOOK = 1;
    public static int AD_SOURCE_INMOBI = 2;
    public static int AD_SOURCE_PANGLE = 3;
    public static int AD_SOURCE_ADMOB = 4;

    /**
     * Argument order differs from field order: adSource comes first and showType second, and
     * isClick is stored as click.
     */
    public FineADInfoVo(int adSource, int showType, String adId, String packageName, String appName, String iconUrl,
                        String adCall, String adHeadline, String advertiserName, String eventId, boolean isClick) {
        this.id = adId;
        this.showType = showType;
        this.source = adSource;
        this.packageName = packageName;
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.adCall = adCall;
        this.adHeadline = adHeadline;
        this.advertiserName = advertiserName;
        this.eventId = eventId;
        this.click = isClick;
    }

    public String getAdHeadline() {
        return adHeadline;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAppName() {
        return appName;
    }

    public String getEventId() {
        return eventId;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSource() {
        return this.source;
    }

    public boolean isClick() {
        return click;
    }

    public void setAdHeadline(String adHeadline) {
        this.adHeadline = adHeadline;
    }

    public void setAdvertiserName(String advertiserName) {
        this.advertiserName = advertiserName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setId(String adId) {
        this.id = adId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSource(int adSource) {
        this.source = adSource;
    }

    /**
     * Leaves out iconUrl, adHeadline and click, so two records that differ only there print the
     * same.
     */
    @NonNull
    @Override
    public String toString() {
        return "FineADInfoVo{" +
                "id=" + id +
                ", source=" + source +
                ", packageName=" + packageName +
                ", adCall=" + adCall +
                ", appName=" + appName +
                ", eventId=" + eventId +
                ", advertiserName=" + advertiserName +
                ", showType=" + showType +
                "}";
    }
}
