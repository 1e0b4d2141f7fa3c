/*
 * Holds a list of ad event records together with a session token and a country code;
 * @SerializedName fixes the JSON keys Gson uses.
 */
package com.alsatec.fineadsdk.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A batch of ad display and click events with the user's token and country.
 */
public class FineADInfoListVo {
    @SerializedName("adInfos")
    private List<FineADInfoVo> adInfos;
    @SerializedName("sessionToken")
    private String sessionToken;
    @SerializedName("countryCode")
    private String countryCode;

    /**
     * The list is stored as it is given, not copied.
     */
    public FineADInfoListVo(List<FineADInfoVo> adInfos, String sessionToken, String countryCode) {
        this.adInfos = adInfos;
        this.sessionToken = sessionToken;
        this.countryCode = countryCode;
    }
}
