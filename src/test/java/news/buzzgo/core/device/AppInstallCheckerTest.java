/*
 * Drives AppInstallChecker against the stub server that ServerTest runs. It reads what the server
 * kept in area (installs, envs, gaidChanges) and what the checker wrote to the app_ins_config
 * prefs. Every test first goes through started(), which waits for the start-up GAID and env list,
 * so later calls are not mixed with the start's own requests. The tests cover the install report
 * and its refused resend, GAID changes, the daily env upload and showEarn, throttled enter-app
 * logging, and the rules for marking an organic user.
 */
package news.buzzgo.core.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import news.buzzgo.core.device.entity.AppVersionInfo;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.user.User;
import news.buzzgo.core.util.PrefsUtils;
import news.buzzgo.device.ServerTest;
import news.buzzgo.device.ShadowAdId;
import news.buzzgo.device.ShadowAnalytics;
import news.buzzgo.device.ShadowInstallReferrer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppInstallCheckerTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds each onUpdateAppEarn value in order, so a test can tell how often the listener was
     * told and with what.
     */
    private final List<Boolean> earnCalls = new ArrayList<>();

    /** The checker the app's start made, once its GAID is stored and its env list loaded and used. */
    private AppInstallChecker started() throws Exception {
        AppInstallChecker checker = AppInstallChecker.getInstance(app);
        // Only onUpdateAppEarn is recorded; the other two callbacks are accepted and ignored.
        checker.setListener(new AppInstallChecker.AppInstallListener() {
            public void onAppVersionInfoUpdate(AppVersionInfo info) {
            }

            public void onUpdateGaid() {
            }

            public void onUpdateAppEarn(boolean hasEarn) {
                earnCalls.add(hasEarn);
            }
        });
        // Both must hold: an empty gaid pref means no GAID has been stored yet, and a null version
        // info means the env list has not been answered.
        await(() -> !prefs("gaid").isEmpty() && checker.getAppVersionInfo() != null);
        // the main screen goes on 2 s after the start: by then what the start sent is answered
        Thread.sleep(500);
        // Idling the main looper then runs callbacks that the start's answers posted, so the test
        // sees their effects before it acts.
        shadowOf(Looper.getMainLooper()).idle();
        return checker;
    }

    private String prefs(String key) {
        return PrefsUtils.getString(app, "app_ins_config", key, "");
    }

    /** n uploads kept by the server, the last one's 204 taken by the app. */
    private boolean envUploaded(int n) {
        // Checking only the count could pass before the app has stored the time, and a following
        // checkAppEnv would then not see a recent upload.
        return area.envs.size() == n && PrefsUtils.getLong(app, "app_ins_config", "env_check_time", 0) > 0;
    }

    private boolean installMarked() {
        // The tests take the update flag in app_ins_config as the sign that an install report was
        // accepted.
        return PrefsUtils.getBoolean(app, "app_ins_config", "update", false);
    }

    @Test
    public void theInstallIsReportedWithReferrerGaidAndRootReport() throws Exception {
        // Set before started(), so the checker reads this referrer; the report must carry it
        // verbatim.
        ShadowInstallReferrer.referrer = "utm_source=partner&utm_campaign=spring";
        AppInstallChecker checker = started();
        // checkIns(false) is the unforced report; the wait needs both the server's copy and the
        // app's flag.
        checker.checkIns(false);
        await(() -> installMarked() && area.installs.size() == 1);
        JsonObject sent = area.installs.get(0);
        assertEquals("utm_source=partner&utm_campaign=spring", sent.get("referrer").getAsString());
        assertEquals("gaid-123", sent.get("gaid").getAsString());
        assertEquals(1700000000L, sent.get("clickTime").getAsLong());
        assertEquals(1700000100L, sent.get("installTime").getAsLong());
        assertFalse(sent.get("root").getAsBoolean());
        // a referrer that is not organic marks the user at once
        assertTrue(UserManager.getInstance().isLoggedIn());

        // a forced resend is refused (406) and the install stays marked
        PrefsUtils.putBoolean(app, "app_ins_config", "update", false);
        // Clearing the flag first shows that the app sets it again itself after the refused
        // resend, while installs stays at one.
        checker.checkIns(true);
        await(this::installMarked);
        assertEquals(1, area.installs.size());

        // Changing the id that the ad-id shadow returns and fetching again makes the checker
        // report the change, with gaid-123 as oldGaid, and store the new id.
        ShadowAdId.id = "gaid-456";
        checker.fetchGaid(app);
        await(() -> area.gaidChanges.size() == 1);
        assertEquals("gaid-123", area.gaidChanges.get(0).get("oldGaid").getAsString());
        assertEquals("gaid-456", prefs("gaid"));
    }

    @Test
    public void theEnvIsUploadedOnceADayAndEarnStaysOn() throws Exception {
        AppInstallChecker checker = started();
        // The first env upload carries the stored GAID, and with showEarn on in the server's
        // answer the listener is told true exactly once.
        checker.checkAppEnv(app);
        await(() -> envUploaded(1));
        assertEquals("gaid-123", area.envs.get(0).get("gaid").getAsString());
        assertTrue(checker.isShowEarn());
        assertEquals(List.of(true), earnCalls);

        // A second plain call right after the first uploads nothing, as the count of 2 after the
        // forced call below shows.
        checker.checkAppEnv(app);
        assertNotNull("the list is kept for 24 h", checker.getAppVersionInfo());
        // The server now answers showEarn false, yet after the forced upload isShowEarn stays true
        // and no second earn callback arrives: earn, once on, is kept.
        area.envCheck.addProperty("showEarn", false);
        checker.forceCheckAppEnv(app);
        await(() -> envUploaded(2));
        assertTrue(checker.isShowEarn());
        assertEquals(List.of(true), earnCalls);

        // a day later the env is uploaded again, authenticated for a signed-in user
        User user = UserManager.getInstance().getBaseUser();
        // Gets a real token the way sign-in does: an authorization code is exchanged at
        // oauth2/token and that token is converted at v1/auth/convert-token.
        user.setAccessToken(post("v1/auth/convert-token", "grant_type", "convert_token",
                "token", post("oauth2/token", "grant_type", "authorization_code", "code", "c1")));
        user.setTokenType("Bearer");
        // 86400001 ms is 24 h (86,400,000 ms) plus 1 ms, so the stored time is just past the daily
        // window and the next plain call uploads.
        PrefsUtils.putLong(app, "app_ins_config", "env_check_time", System.currentTimeMillis() - 86400001L);
        checker.checkAppEnv(app);
        await(() -> envUploaded(3));
        // The server records the header as sent, so it must be the token type, a space and the
        // access token.
        assertEquals("Bearer " + user.getAccessToken(), area.envs.get(2).get("authorization").getAsString());
    }

    /** The access_token of a form posted to the stub server, as sign-in gets one. */
    private static String post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // form holds alternating names and values, so i steps by 2.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + path).post(body.build()).build();
        // The call runs on the test thread; the body is parsed as a JSON object and only its
        // access_token is returned.
        String json = new OkHttpClient().newCall(request).execute().body().string();
        return JsonParser.parseString(json).getAsJsonObject().get("access_token").getAsString();
    }

    @Test
    public void enteringTheAppIsLoggedAtMostEveryTwoHoursUnlessForced() throws Exception {
        AppInstallChecker checker = started();
        // A is logged; B, unforced and within two hours, is dropped; C is forced and logged; D
        // comes after lastEnterLogTime is pushed back past two hours.
        checker.logEnterApp("A", false);
        checker.logEnterApp("B", false);
        checker.logEnterApp("C", true);
        // lastEnterLogTime is in seconds: now/1000 minus 7200 s and 1 more puts the last log 2 h 1
        // s ago, just past the limit.
        ReflectionHelpers.setField(checker, "lastEnterLogTime", System.currentTimeMillis() / 1000 - 2 * 3600 - 1);
        checker.logEnterApp("D", false);
        List<String> activities = new ArrayList<>();
        for (android.os.Bundle b : ShadowAnalytics.params) {
            activities.add(b.getString("activity"));
        }
        assertEquals(List.of("A", "C", "D"), activities);
        assertEquals("127.0.0.1", ShadowAnalytics.params.get(0).getString("user_id").split("___")[2]);
    }

    @Test
    public void anOrganicUserIsMarkedOnlyInASupportedCountryWithTheAppsItNeeds() throws Exception {
        // WhatsApp is installed before start-up with versionCode 450, so the package check in
        // checkIns can find it.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.versionCode = 450;
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        AppInstallChecker checker = started();
        AppVersionInfo first = checker.getAppVersionInfo();
        // checkMustHave makes the next env list name com.whatsapp as a required app; comparing to
        // first lets the test go on only once a new list object has arrived.
        area.envCheck.addProperty("checkMustHave", "com.whatsapp");
        checker.forceCheckAppEnv(app);
        await(() -> checker.getAppVersionInfo() != null && checker.getAppVersionInfo() != first);
        // With the app present but no SIM country set yet, a forced check leaves the user
        // unmarked.
        checker.checkIns(true);
        assertFalse(UserManager.getInstance().isLoggedIn());

        // With country in but WhatsApp removed the user is still unmarked; only with both in place
        // does the third forced check mark them.
        shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setSimCountryIso("in");
        shadowOf(app.getPackageManager()).removePackage("com.whatsapp");
        checker.checkIns(true);
        assertFalse(UserManager.getInstance().isLoggedIn());

        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        checker.checkIns(true);
        assertTrue(UserManager.getInstance().isLoggedIn());
    }
}
