/*
 * Starts a web screen from any context with the URL, title and optional ad id as extras. On
 * creation it shows the title, loads the URL through a SonicWebViewClient given the page's
 * WebView, and shows or hides the ad card. Both starters go through start, which uses
 * startActivityForResult from an activity and a new task otherwise.
 */
package news.buzzgo.core.source.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import news.buzzgo.core.R;
import news.buzzgo.core.ads.AdConfig;
import news.buzzgo.core.base.BaseActivity;
import news.buzzgo.core.widget.BuzzGoNativeAdCardLayout;

/**
 * A web page in the app (an article, the earning centre), loaded through SonicWebViewClient, with
 * an ad card below it when an ad id is given.
 */
public class BuzzGoWebViewActivity extends BaseActivity {

    /**
     * Extra keys written by start and read in onCreate; both sides must use the same names.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_AD_ID = "ad_id";
    private static final String CENTER_URL = "https://earn.newsservice.example/";

    public static void startWebActivityShowAds(Context context, String url, String title, String adId) {
        start(context, url, title, adId, -1);
    }

    /** The earning centre page: from an Activity it is started for result 1004, which it answers with -100. */
    public static void startCenterActivity(Context context) {
        // The base URL goes through AdConfig.server before "news/center" is appended. The title
        // comes from resources, and no ad id is passed, so the card is hidden.
        start(context, AdConfig.server(CENTER_URL) + "news/center", context.getString(R.string.earning_center), null, 1004);
    }

    /** From an Activity, a requestCode of -1 is a plain start; from another context it is not used. */
    private static void start(Context context, String url, String title, String adId, int requestCode) {
        Intent intent = new Intent(context, BuzzGoWebViewActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_AD_ID, adId);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK. No
            // result can come back this way, so requestCode is dropped.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Only a caller waiting for a result (the earning centre's) gets it.
        setResult(-100);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.web_title)).setText(intent.getStringExtra(EXTRA_TITLE));

        WebView webView = findViewById(R.id.web_view);
        // With a WebViewClient set, pages opened from links load in this view instead of leaving
        // the app.
        webView.setWebViewClient(new WebViewClient());
        SonicWebViewClient client = new SonicWebViewClient();
        client.setWebView(webView);
        // The client is given the view before it is asked to load the URL; the null second
        // argument is passed as is.
        client.loadUrl(intent.getStringExtra(EXTRA_URL), null);

        BuzzGoNativeAdCardLayout adCard = findViewById(R.id.web_ad_card);
        String adId = intent.getStringExtra(EXTRA_AD_ID);
        // A missing extra reads as null and an empty one as ""; both hide the card.
        if (TextUtils.isEmpty(adId)) {
            adCard.setVisibility(View.GONE);
        } else {
            adCard.setFineAdId(adId);
        }
    }
}
