/*
 * Keeps one cached User behind a lazily created singleton. The first read loads it from
 * preferences through SocialLoginHelper, or makes and saves a guest, and later writes go through
 * store so the cache and the stored copy agree. Google sign-in is started from an activity, whose
 * onActivityResult must be forwarded here. A successful result goes to SocialLoginManager, and
 * registerUserToServer trades the provider token for the app server's. Every outcome reaches the
 * registered callbacks through loginManager, and a separate logged-in flag sets the level sent to
 * the server.
 */
package news.buzzgo.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.debug.log.AppLog;
import news.buzzgo.core.App;
import news.buzzgo.core.api.ApiClient;
import news.buzzgo.core.data.network.bean.UserAccount;
import news.buzzgo.core.social.entities.ShareEntity;
import news.buzzgo.core.social.entities.SocialError;
import news.buzzgo.core.user.User;
import news.buzzgo.core.util.PrefsUtils;
import retrofit2.HttpException;

/**
 * The app's user: the stored user (a guest until sign-in registers it with the app server), the
 * sign-in, and the callbacks that hear of both.
 */
public class UserManager {

    /**
     * The hosting activity must pass its results to onActivityResult, which ignores any other
     * request code.
     */
    static final int REQUEST_SIGN_IN = 1001;
    /**
     * The same preferences file that SocialLoginHelper keeps the user JSON in, under a different
     * key.
     */
    private static final String PREFS = "user_prefs";
    private static final String KEY_LOGGED_IN = "logged_in";

    private static UserManager instance;

    /**
     * Created when the singleton is first made, with the application from App.getInstance().
     */
    final SocialLoginManager loginManager = new SocialLoginManager(App.getInstance());
    /**
     * Null until first read. It is touched only inside the synchronized getBaseUserOrCreate and
     * store, so both see one value.
     */
    private User baseUser;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /** Loads the stored user. */
    public void init(Context context) {
        getBaseUserOrCreate(context);
    }

    public void addCallback(SocialCallback callback) {
        loginManager.registerCallback(callback);
    }

    public void removeCallback(SocialCallback callback) {
        loginManager.unregisterCallback(callback);
    }

    /** Starts the sign-in of the given type (2, Google, is the one there is) from an activity. */
    public void startSocialLogin(Context context, int type) {
        // Without an activity nothing can be started for a result, so the failure goes to the
        // callbacks with code -1; type is not examined.
        if (!(context instanceof Activity)) {
            loginManager.onGoogleLoginFailed("sign-in needs an activity", -1);
            return;
        }
        Intent intent = GoogleSignIn.getSignInIntent(context, SocialLoginHelper.GOOGLE_SERVER_CLIENT_ID);
        ((Activity) context).startActivityForResult(intent, REQUEST_SIGN_IN);
    }

    /** Takes the sign-in's answer; other requests are left alone. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        GoogleSignInResult result = GoogleSignIn.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            loginManager.onGoogleSignInSuccess(result);
        } else {
            loginManager.onGoogleLoginStatusError(result.getStatus());
        }
    }

    /**
     * Trades the provider's access token in user for the app server's token (convert-token), then
     * stores the user with it and tells the callbacks; a failure reaches them with the HTTP code,
     * or -1.
     */
    public void registerUserToServer(Context context, User user) {
        App app = App.getInstance();
        // Sends the provider's access token as the credential, together with the current level,
        // GAID and locale. Results are observed on the main thread, so the callbacks run there.
        ApiClient.getService().convertToken("convert_token", SocialLoginHelper.APP_CLIENT_ID, "google-oauth2",
                        user.getAccessToken(), context.getPackageName(), getLevel(), "",
                        app.getGaid(), app.getUserLocale())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> {
                    // The stored user is replaced by the one built from the token and user.
                    // Callbacks then hear notifyRegisterSuccess, not notifyUserUpdated.
                    store(context, User.fromToken(token, user));
                    loginManager.notifyRegisterSuccess();
                }, throwable -> {
                    AppLog.warn("convertToken failed: " + throwable);
                    SocialError error = new SocialError();
                    error.setMessage(throwable.getLocalizedMessage());
                    // A retrofit HttpException gives its status, for example 401; anything else,
                    // such as a network error, gives -1. The user passed in, not the stored one,
                    // goes with the failure.
                    error.setCode(throwable instanceof HttpException ? ((HttpException) throwable).code() : -1);
                    loginManager.notifyLoginFailed(error, user);
                });
    }

    /** The stored user; a guest when none is stored. */
    public User getBaseUser() {
        return getBaseUserOrCreate(App.getInstance());
    }

    public synchronized User getBaseUserOrCreate(Context context) {
        // On the first call the stored user is loaded. When nothing readable is stored, a new User
        // is saved at once, so the next load finds the same guest.
        if (baseUser == null) {
            baseUser = SocialLoginHelper.loadBaseUser(context);
            if (baseUser == null) {
                baseUser = new User();
                SocialLoginHelper.saveBaseUser(context, baseUser);
            }
        }
        return baseUser;
    }

    /**
     * Stores user and tells the callbacks. Null reloads the stored user, a guest once it is
     * deleted.
     */
    public void updateBaseUser(Context context, User user) {
        // With null, store only clears the cache, so the getBaseUserOrCreate below reloads from
        // preferences. After deleteBaseUser that load finds "", and a fresh guest is created and
        // saved.
        store(context, user);
        loginManager.notifyUserUpdated(getBaseUserOrCreate(context));
    }

    private synchronized void store(Context context, User user) {
        baseUser = user;
        // Null is not written, so the stored copy stays as it was.
        if (user != null) {
            SocialLoginHelper.saveBaseUser(context, user);
        }
    }

    /** Takes the account the server returned (coins, quiz level, gift, locale). */
    public void updateAccount(Context context, UserAccount account) {
        // The account is merged over the current user (loaded, or made as a guest first) and goes
        // through updateBaseUser so the callbacks hear of it.
        updateBaseUser(context, User.fromAccount(account, getBaseUserOrCreate(context)));
    }

    /** Registered: the app server has given the user a token. */
    public boolean isRegistered() {
        // A null or empty token counts as not registered.
        return !TextUtils.isEmpty(getBaseUser().getAccessToken());
    }

    /** Logged in: this device's user is marked as motivated (setLoggedInState). */
    public boolean isLoggedIn() {
        // Defaults to false; this class only ever writes true, so nothing here sets it back to
        // false.
        return PrefsUtils.getBoolean(App.getInstance(), PREFS, KEY_LOGGED_IN, false);
    }

    public void setLoggedInState(Context context) {
        PrefsUtils.putBoolean(context, PREFS, KEY_LOGGED_IN, true);
    }

    /** The motivate level reported to the servers: 1 once logged in, else 0. */
    public int getLevel() {
        return isLoggedIn() ? 1 : 0;
    }

    public String getAccountName() {
        return getBaseUser().getAccountId();
    }

    public String getToken() {
        return getBaseUser().getAccessToken();
    }

    /** Shares to WhatsApp for type 4, else through the chooser. */
    public void shareTo(Activity activity, int type, ShareEntity entity) {
        if (type == 4) {
            ShareHelper.shareByWhatsAppCheckInstalled(activity, entity);
        } else {
            ShareHelper.shareWithChooser(activity, entity);
        }
    }
}
