// Stand-in for the Mintegral SDK (com.mbridge.msdk): property keys of a native request.
package com.mbridge.msdk;

public class MBridgeConstans {
    public static final String PROPERTIES_UNIT_ID = "unit_id";
    public static final String PROPERTIES_AD_NUM = "ad_num";
}
