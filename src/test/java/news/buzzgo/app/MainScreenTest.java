package news.buzzgo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alsatec.fineadsdk.FineAdLoader;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.alsatec.fineadsdk.ui.FineIcon;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import news.buzzgo.core.R;
import news.buzzgo.core.ads.AdConfig;
import news.buzzgo.core.prefs.LanguageSettings;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.source.main.BaseMainActivity;
import news.buzzgo.core.source.main.MainCardLayout;
import news.buzzgo.core.user.User;
import news.buzzgo.core.util.AppHelper;
import news.buzzgo.core.util.PrefsUtils;
import stubserver.Accounts;

/** BaseMainActivity's and MainCardLayout's rules, on the main screen as the app builds it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /** The promo link the icon opens: its cos id's offer. */
    private static String promoOf(MainActivity activity) throws Exception {
        FineIcon icon = activity.findViewById(news.buzzgo.app.R.id.main_cos_icon);
        await(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        return shadowOf(activity).getNextStartedActivity().getData().getLastPathSegment();
    }

    @Test
    public void earnViewsFollowTheUserAndHideWhenEarnIsOff() throws Exception {
        MainActivity activity = startMain();
        activity.onUpdateAppEarn(true);
        assertEquals("9011's offer", "511", promoOf(activity));
        activity.onUpdateAppEarn(false);
        assertEquals(View.GONE, activity.findViewById(news.buzzgo.app.R.id.main_cos_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(news.buzzgo.app.R.id.main_cos_float).getVisibility());

        UserManager.getInstance().setLoggedInState(activity);
        activity.onUpdateAppEarn(true);
        assertEquals("9001's offer", "501", promoOf(activity));
    }

    @Test
    public void aNewLocaleRestartsTheScreenAndCoinsAdd() throws Exception {
        login();
        MainActivity activity = startMain();
        User user = UserManager.getInstance().getBaseUser();
        int coins = user.getCoins();
        activity.updateUserCoin(30);
        assertEquals(coins + 30, UserManager.getInstance().getBaseUser().getCoins());

        user.setLocale("hi_IN");
        activity.onUpdateBaseUser(user);
        assertEquals("android.intent.action.BUZZ_GO", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(AppHelper.getRegionType("hi_IN"), LanguageSettings.getInstance().getLanguageType());
    }

    @Test
    public void theLoginDialogStartsSignIn() {
        MainActivity activity = startMain();
        activity.showEarnLoginDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_action).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void delayInitRefreshesTheAccountAndTheHomeKeySendsQueuedAdEvents() throws Exception {
        login();
        MainActivity activity = startMain();
        AppApplication.getInstance().getDataBuzzGo().receiveGift().blockingFirst();
        activity.delayInit();
        await(() -> UserManager.getInstance().getBaseUser().getCoins() == 500);

        List<BaseFineAdEntity> loaded = new ArrayList<>();
        new FineAdLoader(activity, AdConfig.getNewsAdId(), 0, new AdListener2() {
            public void onFineAdLoadSuccess(List<BaseFineAdEntity> ads) { }
            public void onFineAdLoadSuccess(BaseFineAdEntity ad) { loaded.add(ad); }
            public void onFineAdLoadError(BaseFineAdEntity ad, FineAdError error) { }
            public void onFineAdClick(BaseFineAdEntity ad) { }
        }).loadNetAd();
        await(() -> !loaded.isEmpty());
        loaded.get(0).eventId = "home-1";
        AppApplication.getInstance().getADHelper().recordClick(loaded.get(0), false);
        List<Map<String, Object>> kept = Accounts.of(server).adEvents;
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        await(() -> kept.stream().anyMatch(e -> "home-1".equals(e.get("eventId"))));
    }

    @Test
    public void contactsAreAskedWithCode105UntilGranted() {
        MainActivity activity = startMain();
        assertTrue(BaseMainActivity.requestContactsPermission(activity));
        assertEquals(105, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertFalse(BaseMainActivity.requestContactsPermission(activity));
    }

    @Test
    public void theInviteSharesTextLinkAndImageToWhatsApp() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(AppApplication.getInstance().getPackageManager()).installPackage(whatsApp);
        MainActivity activity = startMain();
        UserManager.getInstance().setLoggedInState(activity);
        BaseMainActivity.onInviteFriends(activity);
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent shared = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp", shared.getPackage());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://invite.example/") && text.contains(activity.getString(R.string.invite_share_text)));
        assertTrue(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".png"));
    }

    @Test
    public void theAccountCardShowsLoginOrCoinsTheFirstOpenDialogAndTheGiftsToast() throws Exception {
        MainActivity activity = startMain();
        MainCardLayout card = activity.findViewById(news.buzzgo.app.R.id.main_card_layout);
        User guest = new User();
        guest.setMotivateType(1);
        card.showNotLoggedIn(guest);
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_login_action).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.my_coin).getVisibility());

        card.findViewById(R.id.btn_login_action).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.earning_first_title), ((TextView) first.findViewById(R.id.dialog_title)).getText().toString());
        first.findViewById(R.id.dialog_action).performClick();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(PrefsUtils.getBoolean2(activity, "app_prefs", "first_open_earn_center", true));

        UserManager.getInstance().setLoggedInState(activity);
        login();
        await(() -> activity.getString(R.string.get_coins_finish).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> "500".equals(((TextView) card.findViewById(R.id.my_coin)).getText().toString()));
        assertEquals(View.GONE, card.findViewById(R.id.btn_login_action).getVisibility());
        User user = UserManager.getInstance().getBaseUser();
        assertEquals(500, Accounts.of(server).userByToken(user.getAccessToken()).coins);
    }
}
