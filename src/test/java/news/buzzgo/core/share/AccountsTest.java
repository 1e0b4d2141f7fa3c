/*
 * Runs Google sign-in through UserManager against the stub server. signIn builds a BaseActivity,
 * registers the callback, starts the social login and answers the sign-in screen's request with a
 * given Intent, then returns the first thing the callback heard. From that the tests check
 * registration, the stored user and token, that server requests carry the token, the error codes
 * of failed sign-ins, logout back to a guest, and the new-user gift and coins.
 */
package news.buzzgo.core.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import news.buzzgo.core.App;
import news.buzzgo.core.CoreTestBase;
import news.buzzgo.core.base.BaseActivity;
import news.buzzgo.core.social.entities.SocialError;
import news.buzzgo.core.user.User;
import retrofit2.HttpException;
import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends CoreTestBase {
    /**
     * Static, so codes keep counting across tests in a run; each login uses a fresh code because
     * the server refuses one already used.
     */
    private static int codes;
    private final List<Object> heard = new ArrayList<>();
    private final List<User> updates = new ArrayList<>();
    /**
     * Successes and errors both land in heard, in order, while onUpdateBaseUser goes to updates,
     * so the two can be checked apart.
     */
    private final SocialCallback callback = new SocialCallback() {
        public void onSocialSuccess(User profile) { heard.add(profile); }
        public void onSocialError(SocialError error) { heard.add(error); }
        public void onUpdateBaseUser(User user) { updates.add(user); }
    };

    /** Starts sign-in from an activity and answers it as the sign-in screen would, with data. */
    private Object signIn(Intent data) throws Exception {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UserManager.getInstance().addCallback(callback);
        UserManager.getInstance().startSocialLogin(activity, 2);
        // The request code that was started is handed back in onActivityResult so that UserManager
        // matches the answer to its own sign-in.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.getAction());
        // Cleared after the start so that only what this answer causes is collected, and the first
        // entry is the result.
        heard.clear();
        UserManager.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK, data);
        await(() -> !heard.isEmpty());
        return heard.get(0);
    }

    private static Intent account(String code) {
        // The sign-in code is the last constructor argument; a null code models an account without
        // one.
        return new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                new GoogleSignInAccount("g-" + code, "Ann", "ann@example.com", null, code));
    }

    private User login() throws Exception {
        // ++codes runs before the string is built, giving code-1, code-2 and so on, a new code on
        // each call.
        return (User) signIn(account("code-" + ++codes));
    }

    @Test
    public void loginRegistersTheUserAndRequestsCarryItsToken() throws Exception {
        App app = App.getInstance();
        try {
            // Before any login the account request must fail with 401, so its success later shows
            // that the server accepts the token.
            app.getDataBuzzGo().getUserAccount().blockingFirst();
            throw new AssertionError("a guest has no account");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }

        User user = login();

        assertEquals("Ann", user.getNickName());
        assertTrue(UserManager.getInstance().isRegistered());
        // The stored base user holds the same token as the live one.
        assertEquals(user.getAccessToken(), SocialLoginHelper.loadBaseUser(app).getAccessToken());
        Accounts.User onServer = Accounts.of(server).userByToken(user.getAccessToken());
        assertNotNull(onServer);
        assertEquals(onServer.id, app.getDataBuzzGo().getUserAccount().blockingFirst().getId());
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
        // A SocialLoginManager built with a null context must still finish notifyRegisterSuccess
        // without throwing.
        new SocialLoginManager(null).notifyRegisterSuccess(); // without a context: no toast
    }

    @Test
    public void signInFailuresReachTheCallbacksWithTheirCodes() throws Exception {
        // Status 12502 comes back as the error's code, and no toast is shown for it.
        assertEquals(12502, ((SocialError) signIn(new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, 12502))).getCode());
        assertNull("12502 shows no toast", ShadowToast.getLatestToast());

        // No data gives SIGN_IN_CANCELLED; an account without a code gives -2.
        assertEquals(GoogleSignIn.SIGN_IN_CANCELLED, ((SocialError) signIn(null)).getCode());
        assertEquals(-2, ((SocialError) signIn(account(null))).getCode());
        login();
        // codes still holds the last login's number, so this reuses that code; the server refuses
        // it, giving -1 and a failure toast.
        assertEquals("a used code is refused", -1, ((SocialError) signIn(account("code-" + codes))).getCode());
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutLeavesAGuest() throws Exception {
        login();
        heard.clear();
        // loginManager is reached directly to act out a finished logout; the callback then hears
        // the guest user without a token.
        UserManager.getInstance().loginManager.onLogoutSuccess();

        User left = (User) heard.get(0);
        assertNull(left.getAccessToken());
        assertFalse(UserManager.getInstance().isRegistered());
        assertNull(SocialLoginHelper.loadBaseUser(App.getInstance()).getAccessToken());
    }

    @Test
    public void accountBringsTheServersCoinsAndTheGiftIsGivenOnce() throws Exception {
        App app = App.getInstance();
        login();
        // The first gift request succeeds and a second is answered 400.
        app.getDataBuzzGo().receiveGift().blockingFirst();
        try {
            app.getDataBuzzGo().receiveGift().blockingFirst();
            throw new AssertionError("a second gift");
        } catch (HttpException e) {
            assertEquals(400, e.code());
        }

        // The account is fetched and applied on the main thread as the app does it; the wait ends
        // at the first update with coins above 0.
        app.getDataBuzzGo().getUserAccount().observeOn(AndroidSchedulers.mainThread())
                .subscribe(account -> UserManager.getInstance().updateAccount(app, account));
        await(() -> !updates.isEmpty() && updates.get(updates.size() - 1).getCoins() > 0);

        User user = updates.get(updates.size() - 1);
        // The user has 500 coins and no gift left, and the base user holds the same 500.
        assertEquals(500, user.getCoins());
        assertFalse(user.isNewUserGiftAvailable());
        assertEquals(500, UserManager.getInstance().getBaseUser().getCoins());
    }
}
