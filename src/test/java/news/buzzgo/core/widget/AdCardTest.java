/*
 * Builds the news ad card layouts as an inflated layout would and feeds them ads from the stub ad
 * server that AdTestBase starts. It checks what each card shows and which show and click events
 * reach that server. Each test begins with AdManager reset and the server's event list empty, then
 * pumps the main looper with idle or idleFor so that posted loads, callbacks and timers run.
 * reported flushes the app's queued events before it reads the server's list, and heard keeps the
 * status listener calls in the order they came.
 */
package news.buzzgo.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatec.fineadsdk.FineAdLoader;
import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import news.buzzgo.core.App;
import news.buzzgo.core.R;
import news.buzzgo.core.ads.AdConfig;
import news.buzzgo.core.ads.AdManager;
import news.buzzgo.core.ads.AdTestBase;
import stubserver.Accounts;
import stubserver.AdServerArea;

/** The ad cards, built as a layout builds them, with ads the stub ad server configures. */
@RunWith(RobolectricTestRunner.class)
public class AdCardTest extends AdTestBase {
    private App app;
    /**
     * The server's own list of ad events for this account, read directly. start empties it, so
     * every count begins at zero.
     */
    private List<Map<String, Object>> events;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Resets AdManager's "instance" field before initAds, so no manager from an earlier test
        // is reused.
        clear(AdManager.class, "instance");
        app = initAds();
        events = Accounts.of(server).adEvents;
        events.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The ad events the server got once the queued ones are sent: "show TITLE" or "click TITLE". */
    private List<String> reported() {
        // Without this flush, events still queued in the app have not reached the server, and the
        // counts would lag.
        app.getADHelper().flushPendingEvents();
        List<String> seen = new ArrayList<>();
        for (Map<String, Object> e : events) {
            // A missing or false "click" counts as a show: {click=true, appName=X} gives "click
            // X", and {appName=X} gives "show X".
            seen.add((Boolean.TRUE.equals(e.get("click")) ? "click " : "show ") + e.get("appName"));
        }
        return seen;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void adCardShowsItsAdInItsNetworksLayoutAndReportsShowsAndClicks() {
        BuzzGoNativeAdCardLayout card = new BuzzGoNativeAdCardLayout(app, Robolectric.buildAttributeSet().build());
        card.setADStatusListener(enabled -> heard.add("status " + enabled));
        card.setFineAdId(AdConfig.getNewsAdId()); // a no-fill Facebook item first, then a Facebook native ad
        idle();
        assertEquals("Body of fb_native_1001", text(card, R.id.ad_text));
        // After one ad is shown, the frequency count kept for this ad id reads 1.
        assertEquals(1, FineAdManager.getInstance(app).getFineAdInfo(AdConfig.getNewsAdId()).curFrequency);
        View options = card.findViewById(R.id.ad_top_cover);
        // In this network's layout the options cover sits at the parent's right edge.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) options.getLayoutParams())
                .getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        ((ViewGroup) card.getChildAt(0)).getChildAt(0).performClick(); // not the whole card
        // Only this button press is reported: the inner view clicked just above adds no event, so
        // the list holds a single click.
        card.findViewById(R.id.ad_action).performClick();
        assertEquals(List.of("click Advertiser fb_native_1001"), reported());
        assertEquals(List.of("status true"), heard);

        // A one-element array lets the anonymous listener hand the loaded ad back to the test.
        BaseFineAdEntity[] mintegral = new BaseFineAdEntity[1];
        new FineAdLoader(app, AdConfig.getNewsAdId(), 3, new AdListener2() {
            public void onFineAdLoadSuccess(List<BaseFineAdEntity> ads) { }
            public void onFineAdLoadSuccess(BaseFineAdEntity ad) { mintegral[0] = ad; }
            public void onFineAdLoadError(BaseFineAdEntity ad, FineAdError error) { }
            public void onFineAdClick(BaseFineAdEntity ad) { }
        }).loadNetAd();
        idle();
        // Empty the list, so that only what follows is counted.
        events.clear();
        // With click-all set, a click on the card's root child is reported as a click of the new
        // ad.
        card.setClickAll(true);
        card.setFineAdEntity(mintegral[0]);
        assertNotNull(card.findViewById(R.id.ad_icon));
        card.getChildAt(0).performClick();
        assertEquals(List.of("click App mtg_native_1001#1"), reported());
    }

    @Test
    public void nativeBannerCardShowsANativeBannerAd() {
        BuzzGoNativeBannerAdCardLayout card = new BuzzGoNativeBannerAdCardLayout(app, Robolectric.buildAttributeSet().build());
        card.setADStatusListener(enabled -> heard.add("status " + enabled));
        card.setFineAdId(AdConfig.getNativeBannerAdId());
        idle();
        assertEquals("Install", text(card, R.id.ad_action));
        assertEquals(List.of("status true"), heard);
    }

    private BuzzGoNativeAdCardLayoutEx exCard() {
        BuzzGoNativeAdCardLayoutEx card = new BuzzGoNativeAdCardLayoutEx(app, Robolectric.buildAttributeSet().build());
        card.setAdStatusListener(new BuzzGoNativeAdCardLayoutEx.NativeAdExStatusListener() {
            public void onAdStatusChanged(boolean enabled) { heard.add("status " + enabled); }
            public void onAdUnavailable() { heard.add("unavailable"); }
        });
        return card;
    }

    @Test
    public void exCardShowsAnAdThenThePreloadedOne() {
        BuzzGoNativeAdCardLayoutEx card = exCard();
        card.showNext();
        idle();
        assertEquals(1, reported().size());
        assertEquals("Advertiser fb_native_1001", text(card, R.id.ad_title));
        View shown = card.getChildAt(0);
        // No idle here: the next ad must already be preloaded, so its show is reported at once and
        // a new child view replaces the old one.
        card.showNext();
        assertEquals(2, reported().size());
        assertNotNull(card.findViewById(R.id.ad_title));
        assertNotSame(shown, card.getChildAt(0));
        // Showing the second ad adds no status call.
        assertEquals(List.of("status true"), heard);
    }

    @Test
    public void exCardStopsAfterFiftyOneShowsOrSixFailuresInARow() throws Exception {
        BuzzGoNativeAdCardLayoutEx card = exCard();
        // Capped at 60 rounds. The loop stops once the card reports it is unavailable, which the
        // next assert expects after 51 shows.
        for (int i = 0; i < 60 && !heard.contains("unavailable"); i++) {
            card.showNext();
            idle();
        }
        assertEquals(51, reported().size());

        JsonArray ads = AdServerArea.of(server).ads;
        // Kept whole so that the finally block can put the server's first ad config back for later
        // tests.
        JsonElement saved = ads.get(0).deepCopy();
        // Every ad item in the first group of the first ad gets a "nofill" placement, which the
        // stub SDKs answer with a no-fill error, so each load fails.
        for (JsonElement item : ads.get(0).getAsJsonObject().getAsJsonArray("adInfoExItems").get(0)
                .getAsJsonObject().getAsJsonArray("adItems")) {
            item.getAsJsonObject().addProperty("placementId", "nofill_all");
        }
        int calls = 0;
        try {
            // Resets AdManager's "initialized" field so that initAdConfig reads the changed config
            // again.
            clear(AdManager.class, "initialized");
            AdManager.initAdConfig(app);
            idle();
            heard.clear();
            card = exCard();
            // At most 20 calls. The final assert expects the card to report unavailable right
            // after the seventh call.
            while (calls < 20 && !heard.contains("unavailable")) {
                card.showNext();
                idle();
                calls++;
            }
            // the banner card retries a failed load after 4 s, and also gives up after six
            BuzzGoNativeBannerAdCardLayoutEx banner = new BuzzGoNativeBannerAdCardLayoutEx(app, Robolectric.buildAttributeSet().build());
            banner.setAdStatusListener(new BuzzGoNativeBannerAdCardLayoutEx.BannerAdExStatusListener() {
                public void onAdStatusChanged(boolean enabled) { }
                public void onAdUnavailable() { heard.add("banner unavailable"); }
            });
            banner.showNext();
            // 3 s is short of the first 4 s retry, so the banner cannot have given up yet; 30 s
            // more leaves room for all six failures.
            idleFor(3_000);
            assertFalse(heard.contains("banner unavailable"));
            idleFor(30_000);
            assertTrue(heard.contains("banner unavailable"));
        } finally {
            ads.set(0, saved);
        }
        assertEquals(7, calls);
    }

    @Test
    public void bannerExRotatesOnItsTimerUntilPausedOrDestroyed() {
        BuzzGoNativeBannerAdCardLayoutEx card = new BuzzGoNativeBannerAdCardLayoutEx(app, Robolectric.buildAttributeSet().build());
        card.showNext();
        idle();
        assertEquals(1, reported().size());
        idleFor(10_000);
        // Ten seconds on, the timer has shown a second ad.
        assertEquals(2, reported().size());

        card.pauseAds();
        idleFor(10_000);
        assertEquals(2, reported().size());
        // Resuming restarts the full ten-second wait: nothing is shown at 9 s, and the third show
        // comes at 10 s.
        card.resumeAds();
        idleFor(9_000);
        assertEquals(2, reported().size());
        idleFor(1_000);
        assertEquals(3, reported().size());

        card.destroy();
        // After destroy the timer no longer fires, even 30 s on.
        idleFor(30_000);
        assertEquals(3, reported().size());
    }
}
