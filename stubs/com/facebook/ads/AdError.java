// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): a load error.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** The stand-in's answer to a load: no fill for a placement id beginning with "nofill", else null. */
    static AdError forPlacement(String placementId) {
        return placementId == null || placementId.startsWith("nofill")
                ? new AdError(NO_FILL_ERROR_CODE, "No fill for " + placementId) : null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
