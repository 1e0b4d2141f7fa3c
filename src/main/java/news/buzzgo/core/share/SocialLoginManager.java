/*
 * Turns Google sign-in results into a server-side login and passes each outcome to the registered
 * SocialCallback listeners. onGoogleSignInSuccess maps the account to a User. handleLoginSuccess
 * then exchanges its server auth code for an access token through SocialLoginHelper and hands the
 * user to UserManager.registerUserToServer. A failure at any step goes through notifyLoginError.
 * The notify and on methods walk the shared callback list and show toasts with the stored context.
 * The list exists only after the first registerCallback or unregisterCallback, so earlier
 * notifications reach no listener.
 */
package news.buzzgo.core.share;

import app.debug.log.AppLog;
import com.zhy.http.okhttp.callback.StringCallback;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import news.buzzgo.core.App;
import news.buzzgo.core.R;
import news.buzzgo.core.social.entities.SocialError;
import news.buzzgo.core.user.GoogleUserMapper;
import news.buzzgo.core.user.User;
import news.buzzgo.core.data.network.bean.UserTokenOauth;

import okhttp3.Call;

public class SocialLoginManager {

    /**
     * This copy-on-write list is null until ensureCallbacks runs, which is why each notifier
     * checks for null first.
     */
    private List<SocialCallback> callbacks;

    private Context context;

    public SocialLoginManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronizing on the manager stops two threads from each creating a list and losing one
     * thread's registrations.
     */
    private synchronized void ensureCallbacks() {
        AppLog.debug("checkCallbacksNotNull " + callbacks);
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
        }
    }

    private void handleLoginSuccess(User baseUser) {
        AppLog.debug("SocialCallBack" + ": " + "onLoginSuccess  baseUser: " + baseUser);

        // Without a server auth code, no network request is made and error code -2 is reported.
        if (!TextUtils.isEmpty(baseUser.getServerAuthCode())) {

            SocialLoginHelper.fetchGoogleUserToken(context, baseUser.getServerAuthCode(), new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    AppLog.debug("SocialCallBack" + ": " + "getGoogleUserToken  onError: " + e.getLocalizedMessage());
                    SocialError socialError = new SocialError();
                    socialError.setMessage(e.getLocalizedMessage());
                    // Network failures of the token exchange are reported with code -1.
                    socialError.setCode(-1);
                    notifyLoginError(socialError);
                }

                @Override
                public void onResponse(String response, int id) {
                    // the response carries the access token, so it is not logged
                    AppLog.info("SocialCallBack" + ": " + "getGoogleUserToken,  onResponse");

                    // A response that cannot be parsed leaves token null and is reported with code
                    // -2. Gson also returns null for an empty response, which takes the same path.
                    UserTokenOauth token = null;

                    try {
                        Gson gson = new Gson();
                        token = gson.fromJson(response, UserTokenOauth.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    if (token != null) {
                        baseUser.setAccessToken(token.getAccessToken());

                        // On success, no callback fires here; further handling is left to
                        // UserManager.registerUserToServer.
                        UserManager.getInstance().registerUserToServer(context, baseUser);
                    } else {
                        SocialError socialError = new SocialError();
                        socialError.setMessage("UserTokenOauth null");
                        socialError.setCode(-2);
                        notifyLoginError(socialError);
                    }
                }
            });

        } else {
            SocialError socialError = new SocialError();
            socialError.setMessage("ServerAuthCode null");
            socialError.setCode(-2);
            notifyLoginError(socialError);
        }
    }

    public void onGoogleLoginStatusError(Status status) {
        AppLog.warn("Google+ login failed: " + status);
        SocialError socialError = new SocialError();
        socialError.setMessage(status.getStatusMessage());
        socialError.setCode(status.getStatusCode());
        notifyLoginError(socialError);
    }

    public void onGoogleLoginFailed(String msg, int code) {
        AppLog.warn("Google+ login failed: " + msg);
        SocialError socialError = new SocialError();
        socialError.setMessage(msg);
        socialError.setCode(code);
        notifyLoginError(socialError);
    }

    public void onLogoutFailed() {
        if (callbacks != null && !callbacks.isEmpty()) {

            // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners that register or
            // unregister during the loop do not break it.
            synchronized (callbacks) {
                SocialError socialError = new SocialError();
                socialError.setMessage("logout failed, unkown error");
                socialError.setCode(101);

                for (SocialCallback callback : callbacks) {
                    callback.onSocialError(socialError);
                }
            }
        }

        if (context != null) {
            Toast.makeText(context,
                    R.string.user_logout_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void onLogoutSuccess() {

        Context currentContext = context;

        // With no stored context, the application context is used, so the toast below always has
        // one.
        if (currentContext == null) {
            currentContext = App.getInstance().getApplicationContext();
        }

        // The stored user is deleted and UserManager is reset before listeners are called, so
        // onSocialSuccess receives whatever getBaseUser returns after that reset.
        SocialLoginHelper.deleteBaseUser(currentContext);
        UserManager.getInstance().updateBaseUser(currentContext, null);

        if (callbacks != null && !callbacks.isEmpty()) {

            synchronized (callbacks) {
                for (SocialCallback callback : callbacks) {
                    callback.onSocialSuccess(UserManager.getInstance().getBaseUser());
                }
            }
        }

        Toast.makeText(currentContext,
                R.string.user_logout_success,
                Toast.LENGTH_SHORT).show();
    }


    public void notifyLoginError(SocialError socialError) {
        if (callbacks != null && !callbacks.isEmpty()) {

            synchronized (callbacks) {
                for (SocialCallback callback : callbacks) {
                    callback.onSocialError(socialError);
                }
            }
        }

        // Listeners always get the error, but the toast is skipped for a null error or code 12502.
        if (context != null && context.getResources() != null &&
                (socialError != null && socialError.getCode() != 12502)) {

            Toast.makeText(context,
                    R.string.user_login_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same fan-out as notifyLoginError, but the toast shows for every code.
     */
    public void notifyLoginFailed(SocialError socialError, User user) {
        if (callbacks != null && !callbacks.isEmpty()) {

            synchronized (callbacks) {
                for (SocialCallback callback : callbacks) {
                    callback.onSocialError(socialError);
                }
            }
        }

        if (context != null) {
            Toast.makeText(context,
                    R.string.user_login_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void notifyRegisterSuccess() {
        AppLog.info("onRegisterSuccess");

        if (callbacks != null && !callbacks.isEmpty()) {

            synchronized (callbacks) {
                for (SocialCallback callback : callbacks) {
                    AppLog.info("onRegisterSuccess callBack.onSocialSuccess: " + callback);
                    callback.onSocialSuccess(UserManager.getInstance().getBaseUser());
                }
            }
        }

        // The success toast shows only when the base user has a non-empty social id; getBaseUser
        // must return non-null here.
        if (context != null && !TextUtils.isEmpty(UserManager.getInstance().getBaseUser().getSocialId())) {

            Toast.makeText(context,
                    R.string.user_login_success,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void onGoogleSignInSuccess(GoogleSignInResult result) {
        AppLog.warn("Google+ login onSuccess: " + result.getStatus());

        User baseUser = GoogleUserMapper.fromGoogleAccount(result.getSignInAccount());

        handleLoginSuccess(baseUser);
    }

    public void notifyUserUpdated(User user) {
        if (callbacks != null && !callbacks.isEmpty()) {

            synchronized (callbacks) {
                for (SocialCallback callback : callbacks) {
                    callback.onUpdateBaseUser(user);
                }
            }
        }
    }

    public void registerCallback(SocialCallback callback) {
        ensureCallbacks();

        synchronized (callbacks) {
            // A listener already in the list is not added again.
            if (!callbacks.contains(callback)) {
                AppLog.debug("registerCallback: " + callback);
                callbacks.add(callback);
            }
        }
    }

    public void unregisterCallback(SocialCallback callback) {
        ensureCallbacks();
        synchronized (callbacks) {
            if (callbacks.contains(callback)) {
                AppLog.debug("unregisterCallback " + callback);
                callbacks.remove(callback);

                // After the first removal, this loop removes any further entries that are the same
                // reference. CopyOnWriteArrayList allows removal while iterating.
                for (SocialCallback item : callbacks) {
                    if (item == callback) {
                        callbacks.remove(item);
                    }
                }
            }
        }
    }
}
