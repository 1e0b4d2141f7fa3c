/*
 * Drives MainActivity under Robolectric against the class's stub server and checks what the main
 * screen does. It covers the earn icon's promo for guests and logged-in users, coin and locale
 * updates, the login and first-open dialogs, and the banner ad events sent on the home key. It
 * also covers the contacts request, the earning-centre result and the invite share. Server replies
 * and ad loads arrive asynchronously, so most checks poll with await, which idles the main looper
 * until the condition holds. UserManager's singleton carries the user between calls within one
 * test, so the order of login(), startMain() and setLoggedInState decides which account a step
 * sees.
 */
package news.buzzgo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alsatec.fineadsdk.ui.FineIcon;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import news.buzzgo.core.R;
import news.buzzgo.core.prefs.LanguageSettings;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.source.h5.BuzzGoWebViewActivity;
import news.buzzgo.core.source.main.BaseMainActivity;
import news.buzzgo.core.source.main.MainCardLayout;
import news.buzzgo.core.user.User;
import news.buzzgo.core.util.AppHelper;
import news.buzzgo.core.util.PrefsUtils;
import news.buzzgo.device.ShadowAnalytics;
import stubserver.Accounts;

/** BaseMainActivity's and MainCardLayout's rules, on the main screen as the app builds it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /** The promo link the icon opens: its cos id's offer. */
    private static String promoOf(MainActivity activity) throws Exception {
        FineIcon icon = activity.findViewById(news.buzzgo.app.R.id.main_cos_icon);
        // Waiting for VISIBLE makes the click run only after the icon has been filled in. The
        // result is the last path segment of the URI the click starts, such as "511".
        await(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        // Robolectric's getNextStartedActivity removes the intent it returns, so each promoOf call
        // reads only the activity started by its own click.
        return shadowOf(activity).getNextStartedActivity().getData().getLastPathSegment();
    }

    @Test
    public void earnViewsFollowTheUserAndHideWhenEarnIsOff() throws Exception {
        MainActivity activity = startMain();
        // The guest path is checked first. The assertion message ties cos id 9011 to offer 511,
        // while after setLoggedInState the same icon must lead to 9001's offer 501.
        activity.onUpdateAppEarn(true);
        assertEquals("9011's offer", "511", promoOf(activity));
        // Turning earn off must hide both the icon and the floating view, not only stop updating
        // them.
        activity.onUpdateAppEarn(false);
        assertEquals(View.GONE, activity.findViewById(news.buzzgo.app.R.id.main_cos_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(news.buzzgo.app.R.id.main_cos_float).getVisibility());

        // setLoggedInState switches UserManager's state, so turning earn back on has to reload the
        // icon for the other cos id.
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
        // updateUserCoin adds to the stored user's coins rather than replacing them: a user
        // holding c coins holds c + 30 afterwards.
        activity.updateUserCoin(30);
        assertEquals(coins + 30, UserManager.getInstance().getBaseUser().getCoins());

        // Passing back a user whose locale changed makes the activity start the BUZZ_GO action,
        // restarting the screen, and store hi_IN's region type in LanguageSettings.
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
        // The dialog's action button both dismisses the dialog and starts the sign-in intent for a
        // result.
        dialog.findViewById(R.id.dialog_action).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void delayInitRefreshesTheAccount() throws Exception {
        login();
        MainActivity activity = startMain();
        // The gift is claimed on the server before delayInit, so delayInit must refresh the local
        // user until it shows the 500 coins the await expects.
        AppApplication.getInstance().getDataBuzzGo().receiveGift().blockingFirst();
        activity.delayInit();
        await(() -> UserManager.getInstance().getBaseUser().getCoins() == 500);
    }

    @Test
    public void theHomeKeySendsTheBannersLoadAndClickAsOneQueuedEvent() throws Exception {
        login();
        MainActivity activity = startMain();
        View banner = activity.findViewById(news.buzzgo.app.R.id.main_banner);
        // The banner's ad view is added asynchronously, so the test waits for its action button
        // before clicking it.
        await(() -> banner.findViewById(R.id.ad_action) != null);
        banner.findViewById(R.id.ad_action).performClick();
        String token = UserManager.getInstance().getToken();
        List<Map<String, Object>> sent = Accounts.of(server).adEvents;
        List<Object> clicks = new ArrayList<>();
        // Before the home key no event carries this session's token: the banner's load and click
        // are only queued.
        assertFalse(sent.stream().anyMatch(e -> token.equals(e.get("sessionToken"))));

        // The system-dialogs broadcast with reason "homekey" is what makes the screen send its
        // queued ad events.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        await(() -> sent.stream().anyMatch(e -> token.equals(e.get("sessionToken"))));
        // Iterating over a copy keeps the loop unaffected by events appended to the server's list
        // while it runs.
        for (Map<String, Object> e : new ArrayList<>(sent)) {
            if (token.equals(e.get("sessionToken")) && "Advertiser fb_native_banner_1005".equals(e.get("appName"))) {
                clicks.add(e.get("click"));
            }
        }
        // Exactly one event for this banner, with click true, shows that the load and the click
        // went out merged as one event rather than as two.
        assertEquals(List.of(true), clicks);
    }

    @Test
    public void theMainScreenAsksForContactsWithCode105AndLogsItUntilGranted() throws Exception {
        login();
        startMain(); // the account, and so its id, arrives after the first start
        await(() -> UserManager.getInstance().getBaseUser().getAccountId() != null);
        // Clearing analytics after the first start leaves only the second start's events, so index
        // 0 must be its contacts request.
        ShadowAnalytics.reset();
        MainActivity activity = startMain();
        assertEquals(105, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("REQUEST_PERMISSION_CONTACTS_HOME", ShadowAnalytics.names.get(0));
        String accountId = UserManager.getInstance().getBaseUser().getAccountId();
        // The user_id parameter ends with three underscores and the account id, which is why the
        // test waits for the id before the second start.
        assertTrue(ShadowAnalytics.params.get(0).getString("user_id").endsWith("___" + accountId));

        // Once the permission is granted, a new start requests nothing and logs nothing, so the
        // event count stays at one.
        shadowOf(AppApplication.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertNull(shadowOf(startMain()).getLastRequestedPermission());
        assertEquals(1, Collections.frequency(ShadowAnalytics.names, "REQUEST_PERMISSION_CONTACTS_HOME"));
    }

    @Test
    public void coinsEarnedInTheEarningCentreShowOnTheCardWhenItCloses() throws Exception {
        login();
        MainActivity activity = startMain();
        TextView coins = activity.findViewById(R.id.my_coin);
        activity.findViewById(R.id.btn_earn_action).performClick();
        ShadowActivity.IntentForResult centre = shadowOf(activity).getNextStartedActivityForResult();
        // The earn button opens the earning centre for a result with request code 1004. The coins
        // are added on the server while the centre is open.
        assertEquals(1004, centre.requestCode);
        Accounts accounts = Accounts.of(server);
        accounts.addCoins(accounts.userByToken(UserManager.getInstance().getBaseUser().getAccessToken()), 70);

        BuzzGoWebViewActivity page = Robolectric.buildActivity(BuzzGoWebViewActivity.class, centre.intent).setup().get();
        page.finish();
        // Passing the page's result back to the main activity is what makes the card re-read the
        // account, which then shows the 70 coins.
        shadowOf(activity).receiveResult(centre.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        await(() -> "70".equals(coins.getText().toString()));
    }

    @Test
    public void theInviteSharesTextLinkAndImageToWhatsApp() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // An installed package named com.whatsapp is the target the share intent is expected to
        // name.
        shadowOf(AppApplication.getInstance().getPackageManager()).installPackage(whatsApp);
        MainActivity activity = startMain();
        UserManager.getInstance().setLoggedInState(activity);
        BaseMainActivity.onInviteFriends(activity);
        // The share intent is started asynchronously, so the test waits until an
        // activity-for-result is queued before reading its text and PNG stream.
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
        // A guest with motivate type 1 makes the card show the login button and hide the coin
        // count.
        guest.setMotivateType(1);
        card.showNotLoggedIn(guest);
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_login_action).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.my_coin).getVisibility());

        // Because this is the first open, the login button first shows the earning_first_title
        // dialog. Its action starts sign-in and stores first_open_earn_center as false in
        // app_prefs.
        card.findViewById(R.id.btn_login_action).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.earning_first_title), ((TextView) first.findViewById(R.id.dialog_title)).getText().toString());
        first.findViewById(R.id.dialog_action).performClick();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(PrefsUtils.getBoolean(activity, "app_prefs", "first_open_earn_center", true));

        // After setLoggedInState and login(), the get_coins_finish toast appears, the card shows
        // 500 and hides its login button, and the server's account also holds 500.
        UserManager.getInstance().setLoggedInState(activity);
        login();
        await(() -> activity.getString(R.string.get_coins_finish).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> "500".equals(((TextView) card.findViewById(R.id.my_coin)).getText().toString()));
        assertEquals(View.GONE, card.findViewById(R.id.btn_login_action).getVisibility());
        User user = UserManager.getInstance().getBaseUser();
        assertEquals(500, Accounts.of(server).userByToken(user.getAccessToken()).coins);
    }
}
