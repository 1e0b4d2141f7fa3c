// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk): the SDK entry; loads fail until init has been given an app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static String appId;

    public static void init(Context context, TTAdConfig config) {
        appId = config.appId;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager(appId);
    }
}
