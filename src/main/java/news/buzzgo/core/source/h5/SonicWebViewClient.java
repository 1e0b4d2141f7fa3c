/*
 * Adapts a SonicSessionClient to the WebView given through setWebView by forwarding the session's
 * load requests to that view. Both load paths dereference the field, so setWebView must be called
 * before any load.
 */
package news.buzzgo.core.source.h5;

import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSessionClient;

import java.util.HashMap;

public class SonicWebViewClient extends SonicSessionClient {
    private WebView webView;

    @Override
    public void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType,
                               String encoding, String historyUrl, HashMap<String, String> webResourceHeaders) {
        // Response headers are dropped here; only the body, MIME type, encoding and URLs reach the
        // WebView.
        loadHtmlData(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url, Bundle extraData) {
        webView.loadUrl(url);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadHtmlData(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
