/*
 * Receives a COS info result with a string parameter and an int event code.
 */
package com.alsatec.fineadsdk.callback;

import com.alsatec.fineadsdk.entities.FineCOSInfo;

public interface CosInfoCallback {
    void onCosInfoResult(String threeParam, FineCOSInfo cosInfo, int event);

}
