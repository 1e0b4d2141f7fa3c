/*
 * Tests AdManager, reached through App.getADHelper, together with the ad SDK's manager against the
 * stub server. Each test clears AdManager's static instance before initAds, so every test starts
 * from a new AdManager. load() requests a number of network ads and waits until that many have
 * reached its listener. The tests cover the one-time config fetch and its wait while offline, the
 * batching of ad events, and lookups by ad id that return fixed values for unknown ids.
 */
package news.buzzgo.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import news.buzzgo.core.App;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.user.User;
import stubserver.Accounts;
import stubserver.AdServerArea;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends AdTestBase {
    private App app;
    private FineAdManager sdk;

    @Before
    public void start() throws Exception {
        clear(AdManager.class, "instance");
        app = initAds();
        sdk = FineAdManager.getInstance(app);
    }

    /**
     * Returns once exactly count ads have arrived, whether they come as a list or one at a time.
     * Load errors are ignored, so a shortfall ends in await's failure after about 5 s.
     */
    private List<BaseFineAdEntity> load(String adId, int count) throws Exception {
        List<BaseFineAdEntity> ads = new ArrayList<>();
        app.getADHelper().loadNetAds(adId, count, new AdListener2() {
            public void onFineAdLoadSuccess(List<BaseFineAdEntity> list) { ads.addAll(list); }
            public void onFineAdLoadSuccess(BaseFineAdEntity ad) { ads.add(ad); }
            public void onFineAdLoadError(BaseFineAdEntity ad, FineAdError error) { }
            public void onFineAdClick(BaseFineAdEntity ad) { }
        });
        await(() -> ads.size() == count);
        return ads;
    }

    @Test
    public void startFetchesTheConfigsOnceAndWaitsWhileOffline() throws Exception {
        // Clearing initialized and the SDK cache lets initAdConfig run as if for the first time.
        clear(AdManager.class, "initialized");
        FineAdManager.clearCache();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, initAdConfig fetches nothing, so the news ad id still has no
        // info after the looper idles.
        shadowOf(cm).setActiveNetworkInfo(null);
        AdManager.initAdConfig(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sdk.getFineAdInfo(AdConfig.getNewsAdId()));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the network is back, a further call fetches both the news ad config and the cos
        // config for 9001.
        AdManager.initAdConfig(app);
        await(() -> sdk.getFineAdInfo(AdConfig.getNewsAdId()) != null && sdk.getFineCOSInfo("9001") != null);
        FineAdManager.reportUserAction(app, sdk.getFineCOSInfo("9001").adItems.get(0), 1, 1);
        // The user action is counted on the server right after the call, with no await in between.
        assertEquals(1, AdServerArea.of(server).userActions.size());

        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        // Serving PNG bytes on this route lets loadImage decode them, so the test waits until the
        // view holds a drawable.
        server.route("GET", "img/a.png", r -> new StubServer.Reply(200, "image/png", png));
        ImageView view = new ImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        FineAdManager.loadImage(view, server.baseUrl() + "img/a.png");
        await(() -> view.getDrawable() != null);

        // After the successful start, a further call fetches nothing even with the cache cleared,
        // so the news ad id stays without info.
        FineAdManager.clearCache();
        AdManager.initAdConfig(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a second start fetches nothing", sdk.getFineAdInfo(AdConfig.getNewsAdId()));
    }

    @Test
    public void adEventsQueueByEventIdAndReachTheServer() throws Exception {
        User user = new User();
        user.setAccessToken("t-ads");
        user.setTokenType("Bearer");
        // The stored user's access token is what the ad events carry as sessionToken.
        UserManager.getInstance().updateBaseUser(app, user);
        List<Map<String, Object>> kept = Accounts.of(server).adEvents;
        kept.clear();
        AdManager ads = app.getADHelper();
        List<BaseFineAdEntity> loaded = load(AdConfig.getNewsAdId(), 11);

        // Nine cached entities send nothing. The tenth makes ten and all ten go out at once, each
        // carrying the token and country code "us".
        ads.cacheAdEntities(loaded.subList(0, 9));
        assertEquals(0, kept.size());
        ads.cacheAdEntities(loaded.subList(9, 10));
        assertEquals(10, kept.size());
        assertEquals("t-ads", kept.get(0).get("sessionToken"));
        assertEquals("us", kept.get(0).get("countryCode"));

        // The eleventh stays queued because it does not fill a batch, so only flushPendingEvents
        // sends it. A second flush adds nothing, leaving 11 events with the last carrying that
        // entity's eventId.
        ads.cacheAdEntities(loaded.subList(10, 11));
        ads.flushPendingEvents();
        ads.flushPendingEvents();
        assertEquals(11, kept.size());
        assertEquals(loaded.get(10).eventId, kept.get(10).get("eventId"));
        // Every log line under the BuzzGo tag is checked, so no log message may contain the
        // token's text.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("BuzzGo")) {
            assertFalse("the session token stays out of the log: " + line.msg, line.msg.contains("t-ads"));
        }
    }

    @Test
    public void adQuestionsAreAnsweredFromTheSdksConfigs() throws Exception {
        AdManager ads = app.getADHelper();
        // An empty id and the unknown id 7777 both report no ad. Unknown ids get show type -100
        // and sdk type -1000.
        assertTrue(ads.hasAd(AdConfig.getNewsAdId()));
        assertFalse(ads.hasAd("") || ads.hasAd("7777"));
        assertEquals(1, ads.getShowType(AdConfig.getNewsAdId()));
        assertEquals(-100, ads.getShowType("7777"));
        assertEquals(3, ads.getSdkType(AdConfig.getNewsAdId()));
        assertEquals(-1000, ads.getSdkType("7777"));

        List<BaseFineAdEntity> loaded = load(AdConfig.getNewsAdId(), 2);
        // isSameAd tells apart two ads from one load, and findSameAdEntity returns the same
        // instance that is held in the list.
        assertTrue(ads.isSameAd(loaded.get(0), loaded.get(0)));
        assertFalse(ads.isSameAd(loaded.get(0), loaded.get(1)));
        assertSame(loaded.get(1), ads.findSameAdEntity(loaded.get(1), loaded));
    }
}
