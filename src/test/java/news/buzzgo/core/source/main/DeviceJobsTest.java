/*
 * Runs SafetyNetHelper and AppUpdater from a plain Activity against the stub server, whose env
 * answer in area.envCheck is edited to drive the update cases. versionInfo waits for the start-up
 * env list, sets gpUpgrade and latestVersionCode, forces a new env check and waits until the
 * checker holds the new code, so AppUpdater reads the edited info.
 */
package news.buzzgo.core.source.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.google.gson.JsonObject;
import java.io.File;
import news.buzzgo.core.App;
import news.buzzgo.core.R;
import news.buzzgo.core.device.AppInstallChecker;
import news.buzzgo.core.ui.update.UpgradeDialog;
import news.buzzgo.core.util.PrefsUtils;
import news.buzzgo.device.ServerTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SafetyNet and the app update, each as the main screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends ServerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The env list the start fetched, fetched again with this version info. */
    private void versionInfo(boolean gp, int latest) throws Exception {
        AppInstallChecker checker = AppInstallChecker.getInstance(activity);
        await(() -> checker.getAppVersionInfo() != null);
        JsonObject info = area.envCheck.getAsJsonObject("appVersionInfo");
        info.addProperty("gpUpgrade", gp);
        info.addProperty("latestVersionCode", latest);
        checker.forceCheckAppEnv(activity);
        // Waiting on the code, not just on non-null, keeps the test from reading the list the
        // start fetched.
        await(() -> checker.getAppVersionInfo() != null && checker.getAppVersionInfo().getLatestVersionCode() == latest);
    }

    @Test
    public void safetyNetAttestsTheServersNonceAndTurnsOffOnSuccess() throws Exception {
        await(() -> App.getInstance().getGaid() != null);
        String gaid = App.getInstance().getGaid();
        // With no GAID the check does nothing and the safety_net flag stays on; once the GAID is
        // back the check runs and the flag goes off.
        App.getInstance().setGaid(null);
        SafetyNetHelper.checkSafetyNet(activity);
        assertTrue(PrefsUtils.getBoolean(activity, "common_config", "safety_net", false));

        App.getInstance().setGaid(gaid);
        SafetyNetHelper.checkSafetyNet(activity);
        await(() -> !PrefsUtils.getBoolean(activity, "common_config", "safety_net", true));
        // The attested nonce is the one the server handed out, and it starts with the app prefix
        // and the GAID.
        assertTrue(area.attested.get(0).startsWith("news-buzzgo-app." + gaid + "."));
    }

    @Test
    public void aStoreUpgradeShowsTheDialogWhichOpensTheStore() throws Exception {
        // With latestVersionCode 103 no dialog is shown; the next case raises it to 104, which
        // shows one.
        versionInfo(true, 103);
        new AppUpdater(activity).checkAppUpdate();
        assertNull(ShadowDialog.getLatestDialog());

        versionInfo(true, 104);
        new AppUpdater(activity).checkAppUpdate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog && dialog.isShowing());
        // The positive button opens the store page for this package and closes the dialog.
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anApkUpgradeIsDownloadedOnceThenShown() throws Exception {
        // With gpUpgrade false the APK is first downloaded to getLocalApkPath, and the dialog,
        // with its text from the env answer, appears only after that.
        versionInfo(false, 104);
        new AppUpdater(activity).checkAppUpdate();
        await(() -> ShadowDialog.getLatestDialog() != null);
        File apk = new File(App.getInstance().getLocalApkPath());
        assertEquals(area.apk.length, apk.length());
        assertEquals("Faster news and more coins",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail)).getText().toString());

        ShadowDialog.reset();
        // Setting an old modified time and finding it unchanged after the second run shows that
        // the file was not downloaded again before the dialog was shown.
        apk.setLastModified(1000);
        new AppUpdater(activity).checkAppUpdate();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1000, apk.lastModified());
    }
}
