/*
 * Robolectric tests that drive the ad SDK end to end against a local stub server. AdRepository
 * fetches ad configs and cos offer configs. FineAdManager and the preference files hold them.
 * FineAdLoader walks an ad id's items to load one ad or a list, and FineAdUtil applies the show
 * caps. Each test starts from a new server and cleared static caches. RxJava's io scheduler is
 * swapped for trampoline, so only main-looper work needs idling.
 */
package com.alsatec.fineadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.fineadsdk.callback.AdDisplayProvider;
import com.alsatec.fineadsdk.callback.FullScreenAdListener;
import com.alsatec.fineadsdk.facebook.FacebookAdListener;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineCOSInfoEx;
import com.alsatec.fineadsdk.network.AdRepository;
import com.alsatec.fineadsdk.ui.ADCardLayout;
import com.alsatec.fineadsdk.ui.FineAdBanner;
import com.alsatec.fineadsdk.ui.FineIcon;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.AdServerArea;
import stubserver.StubServer;

/** The ad SDK against the stub ad server, through its own entry points. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FineAdSdkTest {
    private StubServer server;
    private Context ctx;

    /**
     * Records every listener callback: the last single ad, the last list and the last error. It
     * also records the order of the event-style callbacks, so tests can assert both results and
     * sequence. Load successes add no event.
     */
    static class Rec implements FullScreenAdListener {
        BaseFineAdEntity ad;
        List<BaseFineAdEntity> ads;
        FineAdError error;
        final List<String> events = new ArrayList<>();

        public void onFineAdLoadSuccess(List<BaseFineAdEntity> list) { ads = list; }
        public void onFineAdLoadSuccess(BaseFineAdEntity a) { ad = a; }
        public void onFineAdLoadError(BaseFineAdEntity a, FineAdError e) { error = e; events.add("error"); }
        public void onFineAdClick(BaseFineAdEntity a) { events.add("click"); }
        public void onInterstitialShown() { events.add("shown"); }
        public void onInterstitialDismissed() { events.add("dismissed"); }
        public void onRewardedVideoClosed() { events.add("closed"); }
        public void onRewardedVideoCompleted() { events.add("completed"); }
    }

    @Before
    public void setUp() throws Exception {
        // Trampoline runs io work on the calling thread, so a fetch has finished by the time the
        // call returns; tearDown undoes this.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server = new StubServer();
        ctx = RuntimeEnvironment.getApplication();
        // The manager's state is static and would otherwise carry configs over from the previous
        // test.
        FineAdManager.clearCache();
        FineAdManager.clearCosData();
    }

    @After
    public void tearDown() {
        server.stop();
        RxJavaPlugins.reset();
        // The display provider is static too. Clearing it keeps one test's server URL out of the
        // next test.
        FineAdManager.setAdProvider(null);
    }

    private static void idle() {
        // Runs everything posted to the main looper so far, so results posted back to the main
        // thread arrive before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FineAdManager manager() {
        return FineAdManager.getInstance(ctx);
    }

    private void fetchAds(String... ids) {
        // Fetches the configs for exactly these ids. The following idle lets the results be stored
        // before the helper returns.
        AdRepository.requestAdInfo(ctx, server.baseUrl(), "test-agent", ids, 103);
        idle();
    }

    private void fetchCos(String... ids) {
        AdRepository.requestCosInfo(ctx, server.baseUrl(), "test-agent", ids, "en_US", 103);
        idle();
    }

    private Rec load(String adId, int startIndex) {
        Rec rec = new Rec();
        // loadNetAd returns false when it starts no load, and that fails the test here. The ad or
        // error reaches rec only after idling.
        assertTrue(new FineAdLoader(ctx, adId, startIndex, rec).loadNetAd());
        idle();
        return rec;
    }

    private FineAdInfoAdvanced stored(String adId) {
        // Reads a config straight from the preference file, to check what was persisted apart from
        // the in-memory manager. It returns null when nothing is stored under the id.
        String json = ctx.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE).getString(adId, null);
        return json == null ? null : new Gson().fromJson(json, FineAdInfoAdvanced.class);
    }

    @Test
    public void requestAdInfoStoresTheRequestedConfigsWithIdCards() {
        // Only requested ids are kept, so 1001 has no config here. The id card of 1006's first
        // item is three values joined by four underscores.
        fetchAds("1006", "1002");
        FineAdInfo item = manager().getFineAdInfo("1006").adInfoExItems.get(0).adItems.get(0);
        assertEquals("1006____61____611", item.fineAdIdCard);
        assertEquals(1, item.showType);
        assertEquals(2, item.frequency);
        assertEquals(30, item.timeSpace);
        // Checked through the file, not the manager, to show the fetched config is persisted too.
        assertEquals(5, stored("1002").showType);
        assertNull(manager().getFineAdInfo("1001"));
    }

    @Test
    public void requestCosInfoStoresOffersAndUserActionsReachTheServer() {
        // 9002 is not requested and so is absent, while 9001's config lands in the cos_configs
        // preference file under its id.
        fetchCos("9001", "9003");
        FineCOSInfoEx ex = manager().getFineCOSInfo("9003");
        // A cos offer's id card has two parts, the cos id and the offer's id, where an ad item's
        // card has three.
        assertEquals("9003____504", ex.adItems.get(1).fineAdIdCard);
        assertEquals(3, ex.adItems.get(1).adType);
        assertNull(manager().getFineCOSInfo("9002"));
        assertTrue(ctx.getSharedPreferences("cos_configs", Context.MODE_PRIVATE).contains("9001"));

        // reportUserAction builds its request from the static provider, so one pointing at the
        // stub server must be set first. The head info and event id it returns reappear in the
        // posted body.
        FineAdManager.setAdProvider(new AdDisplayProvider() {
            public void loadImage(ImageView imageView, String url) { }
            public String getUserAgent(Context context) { return "test-agent"; }
            public String getServerEndPoint() { return server.baseUrl(); }
            public String getEventId(Context context) { return "device-1"; }
            public String getHeadInfo(Context context) { return "head-1"; }
        });
        FineAdManager.reportUserAction(ctx, ex.adItems.get(0), 2, 103);
        List<JsonObject> actions = AdServerArea.of(server).userActions;
        assertEquals(1, actions.size());
        assertEquals("head-1", actions.get(0).get("headInfo").getAsString());
        // The report carries the offer's own id, 503, not the cos id 9003.
        assertEquals(503, actions.get(0).get("adId").getAsInt());
        assertEquals(2, actions.get(0).get("actionType").getAsInt());
        assertEquals("device-1", actions.get(0).get("eventId").getAsString());

        // a refused report is only logged, not left to RxJava's crash handler
        server.route("POST", "cos/user/action", r -> StubServer.Reply.empty(500));
        // Any error that no subscriber handles goes to this list instead of the thread's
        // uncaught-exception handler.
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        FineAdManager.reportUserAction(ctx, ex.adItems.get(0), 2, 103);
        // An empty list shows that the 500 reply was consumed by the report's own error path.
        assertEquals(List.of(), unhandled);
    }

    @Test
    public void loadNetAdSkipsANoFillItemAndRecordImpressionCapsTheNextLoad() {
        fetchAds("1001", "1006");
        // Starting from item 0, the first item fills with a Facebook native ad of adType 2.
        Rec rec = load("1001", 0);
        assertEquals("Advertiser fb_native_1001", rec.ad.title);
        assertEquals(2, rec.ad.adType);

        rec = load("1001", 4); // unknown sdkType, then a no-fill placement: the end of the items
        assertNull(rec.ad);
        // Running past the last item ends with a no-fill error and no ad.
        assertTrue(rec.error.isNoFill());

        load("1006", 0);
        // Recording one impression raises curFrequency in the stored config. With 1006's timeSpace
        // of 30 minutes, the next loadNetAd then refuses at once.
        FineAdUtil.recordImpression(ctx, "1006");
        assertEquals(1, stored("1006").curFrequency);
        assertFalse(new FineAdLoader(ctx, "1006", 0, new Rec()).loadNetAd()); // within timeSpace
    }

    @Test
    public void loadNetAdsDeliversLists() {
        fetchAds("1001");
        Rec rec = new Rec();
        assertTrue(new FineAdLoader(ctx, "1001", 0, rec, 3).loadNetAds()); // no-fill first, then a NativeAdsManager
        idle();
        // The list is filled up to the requested count of 3, and its last entry is a Facebook
        // native ad of adType 2.
        assertEquals(3, rec.ads.size());
        assertEquals(2, rec.ads.get(2).adType);

        rec = new Rec();
        // Starting at item 1 uses a Pangle feed placement, whose ads come back as adType 9.
        new FineAdLoader(ctx, "1001", 1, rec, 2).loadNetAds(); // Pangle feed
        idle();
        assertEquals(2, rec.ads.size());
        assertEquals(9, rec.ads.get(0).adType);

        BaseFineAdEntity first = rec.ads.get(0);
        rec = new Rec(); // sdkType 1 collects ad by ad; a later error hands over what was collected
        FineAdLoader loader = new FineAdLoader(ctx, "1001", 5, rec, 3);
        assertTrue(loader.loadNetAds());
        // The loader is itself the network listener, so calling its callbacks directly plays an ad
        // network answering.
        loader.onFineAdLoadSuccess(first);
        loader.onFineAdLoadError(null, new FineAdError("timeout"));
        assertEquals(1, rec.ads.size());
        assertSame(first, rec.ads.get(0));
        // An error after an ad has been collected is not passed on: the listener gets the
        // collected ad as a one-item list and no error.
        assertNull(rec.error);

        // a no-fill retry that runs past the last item reports one error
        AdServerArea.of(server).ads.get(0).getAsJsonObject().getAsJsonArray("adInfoExItems").get(0).getAsJsonObject()
                .getAsJsonArray("adItems").get(1).getAsJsonObject().addProperty("placementId", "nofill_fb_native_1001");
        // After the change to the stub config, the refetch makes item 1 of 1001 a no-fill
        // placement too, so starting from item 0 the retries run out of items.
        fetchAds("1001");
        rec = new Rec();
        assertTrue(new FineAdLoader(ctx, "1001", 0, rec, 3).loadNetAds());
        idle();
        // Exactly one error event, not one for each failed item.
        assertEquals(List.of("error"), rec.events);
    }

    @Test
    public void everyShowTypeReachesTheListenerWithItsAdType() {
        fetchAds("1001", "1002", "1003", "1004", "1005");
        // {ad id, start index, adType, showType}
        int[][] cases = {{1001, 2, 3, 1}, {1001, 3, 8, 1}, {1002, 0, 2, 5}, {1005, 0, 2, 10}, {1004, 1, 9, 9}};
        // Each case loads from a given item and checks that both the ad's adType and its config's
        // showType reach the listener. For example, 1001 from item 3 gives adType 8 with showType
        // 1.
        for (int[] c : cases) {
            BaseFineAdEntity ad = load(String.valueOf(c[0]), c[1]).ad;
            assertEquals(c[2], ad.adType);
            assertEquals(c[3], ad.showType);
        }
        // For 1002, whose showType is 5, the loaded ad's view is a Facebook banner AdView.
        assertTrue(load("1002", 0).ad.adView instanceof AdView);

        // Showing is the host's part: the network's full-screen callbacks, joined as FacebookAdLoader joins them
        Rec rec = new Rec();
        FineAdLoader loader = new FineAdLoader(ctx, "1003", 0, rec);
        assertTrue(loader.loadNetAd());
        idle();
        assertTrue(rec.ad.oriEntity instanceof InterstitialAd);
        // The network listener wraps the loader, so each full-screen callback reaches the loader's
        // own listener, in the order it was fired.
        FacebookAdListener network = new FacebookAdListener(loader);
        network.setAdEntity(rec.ad);
        network.onInterstitialDisplayed(null);
        network.onInterstitialDismissed(null);
        network.onRewardedVideoCompleted();
        network.onRewardedVideoClosed();
        assertEquals(List.of("shown", "dismissed", "completed", "closed"), rec.events);
        assertTrue(load("1004", 0).ad.oriEntity instanceof RewardedVideoAd);
        // 1004's second item comes from Pangle and gives a TT rewarded video, where its first item
        // gives Facebook's.
        assertTrue(load("1004", 1).ad.oriEntity instanceof TTRewardVideoAd);

        FineAdBanner banner = new FineAdBanner(ctx);
        // loadAd places the loaded banner view in the FineAdBanner as its first child.
        manager().loadAd(ctx, banner, FineAdLoader.getFirstAdInfo(manager(), "1002"), new Rec());
        assertTrue(banner.getChildAt(0) instanceof AdView);

    }

    @Test
    public void anAdCardShowsAPangleFeedAdsTexts() {
        AdServerArea.of(server).ads.get(0).getAsJsonObject().getAsJsonArray("adInfoExItems").remove(0); // 1001 starts with Pangle
        fetchAds("1001");
        ADCardLayout card = new ADCardLayout(ctx, Robolectric.buildAttributeSet().build());
        // Setting the id alone starts the load and fills the card; idling delivers the result.
        card.setFineAdId("1001");
        idle();
        assertEquals("Title pangle_feed_1001#1", ((TextView) card.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Description of pangle_feed_1001#1", ((TextView) card.findViewById(R.id.ad_text)).getText().toString());
        assertEquals("Open", ((TextView) card.findViewById(R.id.ad_action)).getText().toString());
        // Showing the card counts one impression for 1001.
        assertEquals(1, manager().getFineAdInfo("1001").curFrequency);
    }

    @Test
    public void canShowAdHonoursFrequencyAndTimeSpace() {
        // frequency caps curFrequency, and a frequency of 0 means no cap. timeSpace is in minutes
        // and lastTime in seconds: 29 minutes ago is still inside a 30-minute gap, while 30
        // minutes ago is not.
        FineAdInfo info = new FineAdInfo();
        info.frequency = 2;
        info.curFrequency = 2;
        assertFalse(FineAdUtil.canShowAd(ctx, info));
        info.frequency = 0;
        assertTrue(FineAdUtil.canShowAd(ctx, info));
        info.timeSpace = 30;
        info.lastTime = System.currentTimeMillis() / 1000 - 29 * 60;
        assertFalse(FineAdUtil.canShowAd(ctx, info));
        info.lastTime -= 60;
        assertTrue(FineAdUtil.canShowAd(ctx, info));
    }

    @Test
    public void aSameDayImpressionCountSurvivesARefetch() {
        fetchAds("1003", "1004");
        FineAdUtil.recordImpression(ctx, "1003");
        FineAdUtil.recordImpression(ctx, "1003");
        FineAdUtil.recordImpression(ctx, "1004");
        // lastTime is in seconds, so this moves 1004's last impression two days back in the
        // in-memory config.
        manager().getFineAdInfo("1004").lastTime -= 2 * 24 * 3600;
        fetchAds("1003", "1004");
        fetchAds("1003", "1004");
        // After two refetches, 1003's same-day count of 2 is still there, in memory and in the
        // file. 1004, whose last impression is now two days old, starts again at 0.
        assertEquals(2, manager().getFineAdInfo("1003").curFrequency);
        assertEquals(2, stored("1003").curFrequency);
        assertEquals(0, manager().getFineAdInfo("1004").curFrequency);
    }

    @Test
    public void aPromoClickCountSurvivesOnlyAnUnchangedUpdateTime() {
        fetchCos("9003");
        FineIcon icon = new FineIcon(ctx, Robolectric.buildAttributeSet().build());
        // Setting the cos id loads the offer, and the click adds one to its clickCount.
        icon.setCosId("9003");
        icon.performClick();
        fetchCos("9003");
        assertEquals(1, manager().getFineCOSInfo("9003").adItems.get(0).clickCount);
        // Here the stub's third cos entry is the one for 9003. Raising its first offer's
        // updateTime by one makes the next fetch reset the count.
        JsonObject changed = AdServerArea.of(server).cos.get(2).getAsJsonObject()
                .getAsJsonArray("adItems").get(0).getAsJsonObject();
        changed.addProperty("updateTime", changed.get("updateTime").getAsLong() + 1);
        fetchCos("9003");
        assertEquals(0, manager().getFineCOSInfo("9003").adItems.get(0).clickCount);
    }

    @Test
    public void aStatusOtherThanOneClearsTheConfigs() {
        fetchAds("1001");
        fetchCos("9001");
        // Ids 7777 get a reply whose status is not 1, and that drops every stored ad and cos
        // config, both in memory and in the preference files.
        fetchAds("7777");
        fetchCos("7777");
        assertNull(manager().getFineAdInfo("1001"));
        assertNull(stored("1001"));
        assertNull(manager().getFineCOSInfo("9001"));
        assertTrue(ctx.getSharedPreferences("cos_configs", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
