package com.tencent.sonic.sdk;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Stand-in for VasSonic's SonicSessionClient (not served by Maven Central): the page loader a web
 * session hands its pages to. Only the two members SonicWebViewClient implements.
 */
public abstract class SonicSessionClient {

    public abstract void loadUrl(String url, Bundle extraData);

    public abstract void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding,
                                                      String historyUrl, HashMap<String, String> headers);
}
