/*
 * Base activity for the main screen that ties user login, app-environment checks, update checks
 * and the earn views together. onCreate registers this activity as a UserManager callback and as
 * the AppInstallChecker listener, registers a home-key receiver, and schedules delayInit two
 * seconds later on the main thread. onDestroy undoes those registrations and releases the updater.
 * Subclasses pass in their views with setMainLayoutId or resetMainLayoutId. Callbacks such as
 * onUpdateAppEarn, onUpdateBaseUser and onSocialSuccess then enable or disable the main card and
 * set ids on the icon, card and float button. The showAppEarn flag, read from AppInstallChecker,
 * is shared state that the earn-view updates consult.
 */
package news.buzzgo.core.source.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.debug.log.AppLog;

import com.alsatec.fineadsdk.ui.FineFloatButton;
import com.alsatec.fineadsdk.ui.FineIcon;
import com.alsatec.fineadsdk.ui.FineLargeCard;
import com.alsatec.fineadsdk.ui.NativeBannerCardLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

import news.buzzgo.core.App;
import news.buzzgo.core.R;
import news.buzzgo.core.ads.AdConfig;
import news.buzzgo.core.base.BaseActivity;
import com.alsatec.fineadsdk.entities.ServerResponse;
import news.buzzgo.core.data.network.bean.UserAccount;
import news.buzzgo.core.device.AppInstallChecker;
import news.buzzgo.core.device.entity.AppVersionInfo;
import news.buzzgo.core.firebase.AnalyticsLogger;
import news.buzzgo.core.firebase.PushHelper;
import news.buzzgo.core.prefs.LanguageSettings;
import news.buzzgo.core.share.SocialCallback;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.social.entities.ShareEntity;
import news.buzzgo.core.social.entities.SocialError;
import news.buzzgo.core.user.User;
import news.buzzgo.core.util.AppConstants;
import news.buzzgo.core.util.AppHelper;
import news.buzzgo.core.util.PrefsUtils;
import news.buzzgo.core.widget.BuzzGoNativeBannerAdCardLayout;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the social, app-install and permission callback interfaces, so UserManager,
 * AppInstallChecker and EasyPermissions all report back into this one activity.
 */
public class BaseMainActivity extends BaseActivity implements SocialCallback, AppInstallChecker.AppInstallListener, EasyPermissions.PermissionCallbacks {
    /**
     * True while the home-key receiver is registered; onChangeLanguage and onDestroy check it
     * before unregistering, so the receiver is unregistered at most once.
     */
    protected boolean hasHomeReceiver = false;
    /**
     * Last known user locale, compared in onUpdateBaseUser to decide whether a language change
     * needs a relaunch.
     */
    private String locale;
    /**
     * Exists from onCreate until onDestroy, which releases it and sets it to null.
     */
    private AppUpdater appUpdater;
    private MainCardLayout mainCardLayout;
    private FineIcon cosIcon;
    private FineLargeCard cosCard;
    private FineFloatButton cosButton;
    /**
     * Whether earn views may be shown. It starts true and is reread from AppInstallChecker in
     * onCreate and setMainLayoutId. onUpdateAppEarn changes it, except that a registered user's
     * request to hide is ignored.
     */
    private boolean showAppEarn = true;

    /**
     * Action of the earn login dialog: starts social login with type 2, then dismisses the dialog.
     */
    private void handleLoginClick(Dialog dialog, View v) {
        UserManager.getInstance().startSocialLogin(this, 2);
        dialog.dismiss();
    }

    /**
     * Sends the stored push token to the server, tagged with whether this follows a login; a
     * missing token reads as the empty default and skips the call.
     */
    private void checkFCMToken(boolean isLogin) {
        String pushToken = PrefsUtils.getString(this, "app_prefs",
                "push_token", "");
        if (!TextUtils.isEmpty(pushToken)) {
            PushHelper.sendPushRegistrationToServer(this, pushToken, isLogin);
        }
    }

    /**
     * Builds an invite share and passes it to UserManager.shareTo with target 4. Logged-in users
     * get the full invite text, a media resource and a per-account image file name: account "abc"
     * gives share_invite_abc.png, and an empty account gives share_invite.png. Guests get only the
     * plain invite text.
     */
    public static void onInviteFriends(Activity context) {
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.setTitle("https://invite.example/gp/nbg/HomeInvite");

        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            shareEntity.setContent(context.getString(R.string.invite_share_text));
            shareEntity.setMediaUrl("android.resource://" + R.raw.buzzgo_share_invite);

            String account = userManager.getAccountName();
            if (TextUtils.isEmpty(account)) {
                shareEntity.setFileUrl("share_invite.png");
            } else {
                shareEntity.setFileUrl("share_invite_" + account + ".png");
            }
        } else {
            shareEntity.setContent(context.getString(R.string.invite_share_text_normal));
        }
        UserManager.getInstance().shareTo(context, 4, shareEntity);
    }

    /**
     * Returns true only when it actually asks for contact permission, which happens while the
     * stored flag is false and the permission is missing. The flag is written only in the else
     * branch. After a denial, the next call therefore asks again; once the permission is held, the
     * flag is set and later calls return false.
     */
    public static boolean requestContactsPermission(Activity context) {
        AppLog.debug("doRequestContactsPermission, getActivity:" + context);
        boolean isRequested = PrefsUtils.getBoolean(context, "common_config", "home_request_contact_perm", false);
        if (!isRequested && !EasyPermissions.hasPermissions(context, AppConstants.contactPermissions)) {
            AnalyticsLogger.logAnalyticsEvent(context, "REQUEST_PERMISSION_CONTACTS_HOME", null);
            // EasyPermissions delivers the result under request code 105 through
            // onRequestPermissionsResult, which routes it to onPermissionsGranted or
            // onPermissionsDenied.
            EasyPermissions.requestPermissions(context, context.getResources().getString(R.string.permission_request_contacts), 105, AppConstants.contactPermissions);
            return true;
        } else {
            AppLog.debug("doRequestContactsPermission has permission");
            PrefsUtils.putBoolean(context, "common_config", "home_request_contact_perm", true);
            return false;
        }
    }

    /**
     * With show true, the login state decides whether the main card is enabled and which id set
     * the icon, card and button get: 9001 to 9003 when logged in, 9011 to 9013 otherwise. With
     * show false, the card is disabled and all three views are set to GONE. Any of these views is
     * null when setMainLayoutId has not found it, hence each check.
     */
    private void updateAppEarnView(boolean show) {
        AppLog.info("updateAppEarnView, show:" + show + ", motivate:" + UserManager.getInstance().isLoggedIn());
        if (show) {
            if (UserManager.getInstance().isLoggedIn()) {
                if (mainCardLayout != null) {
                    mainCardLayout.setDisabled(false);
                }
                if (cosIcon != null) {
                    cosIcon.setCosId("9001");
                }
                if (cosCard != null) {
                    cosCard.setCosId("9002");
                }
                if (cosButton != null) {
                    cosButton.setCosId("9003");
                }
            } else {
                if (mainCardLayout != null) {
                    mainCardLayout.setDisabled(true);
                }
                if (cosIcon != null) {
                    cosIcon.setCosId("9011");
                }
                if (cosCard != null) {
                    cosCard.setCosId("9012");
                }
                if (cosButton != null) {
                    cosButton.setCosId("9013");
                }
            }
        } else {
            if (mainCardLayout != null) {
                mainCardLayout.setDisabled(true);
            } else {
                AppLog.info("updateAppEarnView, mainCardLayout is null");
            }
            if (cosIcon != null) {
                cosIcon.setVisibility(View.GONE);
            }
            if (cosCard != null) {
                cosCard.setVisibility(View.GONE);
            }
            if (cosButton != null) {
                cosButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs about two seconds after onCreate and can arrive after onDestroy, which is why appUpdater
     * is null-checked here.
     */
    public void delayInit() {
        checkFCMToken(false);
        SafetyNetHelper.checkSafetyNet(this);
        AppInstallChecker.getInstance(this).checkAppEnv(this);
        // onDestroy sets appUpdater to null, so a late delayInit must not touch it unchecked.
        if (appUpdater != null) {
            appUpdater.checkAppUpdate();
        }
        // false marks this as an entry without login; onSocialSuccess passes true.
        traceEnterApp(false);
        if (UserManager.getInstance().isRegistered()) {
            updateUserAccount();
        }
    }

    /**
     * Requests the new-user gift and handles the response on the main thread. The toast is skipped
     * if the activity is finishing or destroyed by then, and errors are only logged.
     */
    protected void getNewUserGift() {
        App.getInstance().getDataBuzzGo().receiveGift()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        AppLog.info("postNewUserGift onNext, serverResponse:" + serverResponse);
                        if (!isDestroyed() && !isFinishing()) {
                            Toast.makeText(BaseMainActivity.this, getString(R.string.get_coins_finish), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info("postNewUserGift, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    public boolean isShowAppEarn() {
        AppLog.info("isShowAppEarn, " + showAppEarn);
        return showAppEarn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.verbose("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Request 1004 returning -100 only makes the main card refetch the account, and that
        // result is not passed on. Every other result goes to both the base class and UserManager.
        if (requestCode == 1004 && resultCode == -100) {
            if (mainCardLayout != null) {
                mainCardLayout.fetchUserAccount();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            UserManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAppVersionInfoUpdate(AppVersionInfo entity) {
        if (appUpdater != null) {
            appUpdater.checkAppUpdate();
        }
    }

    /**
     * Maps the locale to a region type and stores it in LanguageSettings. With isRestart, it also
     * unregisters the home-key receiver and relaunches through the BUZZ_GO action.
     */
    public void onChangeLanguage(String locale, boolean isRestart) {
        int languageType = AppHelper.getRegionType(locale);
        LanguageSettings.getInstance().setLanguageType(languageType);
        if (isRestart) {
            if (hasHomeReceiver) {
                HomeKeyReceiver.unregisterHomeKeyReceiver(this);
                hasHomeReceiver = false;
            }
            Intent intent = new Intent("android.intent.action.BUZZ_GO");
            // CLEAR_TASK, which takes effect only with NEW_TASK, drops the current stack, so the
            // relaunched screen picks up the new language from a fresh start.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Passing 0 for both arguments suppresses the transition animation for the relaunch.
            overridePendingTransition(0, 0);
        }
        AppLog.info("onChangeLanguage, locale:" + locale + ", languageType:" + languageType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUpdater = new AppUpdater(this);
        UserManager.getInstance().addCallback(this);
        UserManager.getInstance().init(this);
        App app = App.getInstance();
        app.getDataBuzzGo().init(false);

        // The receiver flushes pending ad events when Home is pressed; hasHomeReceiver records the
        // registration so it is undone only once.
        HomeKeyReceiver.registerHomeKeyReceiver(this, new HomeKeyReceiver.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                AppLog.info("homeKey");
                app.getADHelper().flushPendingEvents();
            }
        });
        hasHomeReceiver = true;
        // Baseline that onUpdateBaseUser compares against when deciding whether to relaunch.
        locale = app.getUserLocale();

        AppInstallChecker.getInstance(this).setListener(this);
        // Initial earn flag; setMainLayoutId rereads it when the views are bound.
        showAppEarn = AppInstallChecker.getInstance(this).isShowEarn();

        // Emits a single item after two seconds: the delay runs off the main thread, and delayInit
        // then runs on the main thread.
        Observable.just("")
                .delay(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        delayInit();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the main card's listener and drops the view reference so later callbacks see
        // null and skip it.
        if (mainCardLayout != null) {
            mainCardLayout.unregisterListener();
            mainCardLayout = null;
        }
        // Pending ad events are flushed on exit, the same as on a Home press.
        App.getInstance().getADHelper().flushPendingEvents();
        if (hasHomeReceiver) {
            HomeKeyReceiver.unregisterHomeKeyReceiver(this);
            hasHomeReceiver = false;
        }
        // Balances addCallback in onCreate so UserManager stops reporting to this activity.
        UserManager.getInstance().removeCallback(this);
        // appUpdater is always created in onCreate, so it is non-null here unless onDestroy runs
        // twice.
        appUpdater.release();
        appUpdater = null;
    }

    /**
     * 在Activity中覆写此方法做相应权限被授予后的处理
     */
    public void permissionGrant(int requestCode) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        AppLog.debug("onPermissionsDenied requestCode:" + requestCode);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        AppLog.debug("onPermissionsGranted requestCode:" + requestCode);
        // Forwards to the permissionGrant hook, which does nothing here and is meant for
        // subclasses to override.
        permissionGrant(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions turn the raw results into onPermissionsGranted or
        // onPermissionsDenied calls on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSocialError(SocialError error) {
        AppLog.info("onSocialError, error: " + error);
    }

    @Override
    public void onSocialSuccess(User user) {
        AppLog.info("onSocialSuccess, user: " + user);
        // Motivated users get a forced environment check; other users get the regular check.
        if (user.isMotivated()) {
            AppInstallChecker.getInstance(this).forceCheckAppEnv(this);
        } else {
            AppInstallChecker.getInstance(this).checkAppEnv(this);
        }
        AppInstallChecker.getInstance(this).checkIns(true);
        AppInstallChecker.getInstance(this).logEnterApp(getClass().getCanonicalName(), true);

        // After login, the push token is re-sent with the login flag, the entry is traced as a
        // login, and the account is refreshed.
        checkFCMToken(true);
        traceEnterApp(true);
        updateUserAccount();
    }

    @Override
    public void onUpdateAppEarn(boolean show) {
        AppLog.info("onUpdateAppEarn, show:" + show);
        UserManager userManager = UserManager.getInstance();
        // A hide request is ignored for registered users and showAppEarn stays as is. For example,
        // show false for a registered user returns here, while show false for a guest hides the
        // views.
        if (!show && userManager.isRegistered()) {
            AppLog.info("onUpdateAppEarn, user login ignore");
            return;
        }
        showAppEarn = show;
        updateAppEarnView(show);
        // Only a logged-in user gets the main card enabled again; otherwise the card stays as
        // updateAppEarnView left it.
        if (show && userManager.isLoggedIn()) {
            setVisibleEarnAppView(true);
        }
    }

    @Override
    public void onUpdateBaseUser(User user) {
        AppLog.info("onUpdateBaseUser, user:" + user);
        // The locale is applied only for registered users. A non-empty locale that differs from
        // the stored one relaunches the app and becomes the new baseline; otherwise the language
        // type is set without a relaunch.
        if (UserManager.getInstance().isRegistered()) {
            String language = user.getLocale();
            if (!TextUtils.isEmpty(language) && !language.equals(locale)) {
                onChangeLanguage(language, true);
                locale = language;
            } else {
                onChangeLanguage(language, false);
            }
        }

        // A motivated user with earning allowed enables the card, and any other user with an
        // account id disables it. A user with neither leaves the card unchanged.
        if (user.isMotivated() && showAppEarn) {
            setVisibleEarnAppView(true);
        } else if (!TextUtils.isEmpty(user.getAccountId())) {
            setVisibleEarnAppView(false);
        }
    }

    @Override
    public void onUpdateGaid() {
        AppLog.info("onUpdateGaid");
        // Traces app entry again, as an entry without login, each time onUpdateGaid fires.
        traceEnterApp(false);
    }

    /**
     * Rebinds only the float button to a new view id and applies the choice updateAppEarnView
     * makes for it. That means the logged-in or guest id while earning is allowed, and GONE
     * otherwise.
     */
    public void resetMainLayoutId(int floatButtonId) {
        cosButton = findViewById(floatButtonId);
        if (cosButton != null) {
            if (showAppEarn) {
                if (UserManager.getInstance().isLoggedIn()) {
                    cosButton.setCosId("9003");
                } else {
                    cosButton.setCosId("9013");
                }
            } else {
                cosButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All lookups use findViewById, so this must run after the subclass sets its content view. Ids
     * that are absent leave the matching fields null, and the other methods check for that.
     */
    public void setMainLayoutId(int mainCardId, int bannerContainerId, int iconCardId, int cardViewId, int floatButtonId) {
        mainCardLayout = findViewById(mainCardId);

        // The cast requires the banner id to resolve to a BuzzGoNativeBannerAdCardLayout or to
        // nothing.
        NativeBannerCardLayout mBannerView = (BuzzGoNativeBannerAdCardLayout) findViewById(bannerContainerId);
        if (mBannerView != null) {
            mBannerView.setFineAdId(AdConfig.getNativeBannerAdId());
        }

        cosIcon = findViewById(iconCardId);
        cosCard = findViewById(cardViewId);
        cosButton = findViewById(floatButtonId);

        // Rereads the flag so the views reflect the current value rather than the one read in
        // onCreate.
        showAppEarn = AppInstallChecker.getInstance(this).isShowEarn();
        updateAppEarnView(showAppEarn);
    }

    public void setVisibleEarnAppView(boolean visible) {
        AppLog.info("setVisibleEarnAppView, show:" + visible + ", showAppEarn:" + showAppEarn);
        // The card is enabled only when both visible and showAppEarn are true; for example,
        // visible true with showAppEarn false still disables it.
        if (mainCardLayout != null) {
            if (showAppEarn && visible) {
                mainCardLayout.setDisabled(false);
            } else {
                mainCardLayout.setDisabled(true);
            }
        } else {
            AppLog.info("setVisibleEarnAppView, mainCardLayout is null");
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        AppLog.debug("shouldShowRequestPermissionRationale onNext:" + permission);
        // Returns false for the contact-reading permission so no rationale is shown for it; other
        // permissions use the default.
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            return false;
        }
        return super.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Shows a login prompt dialog whose action button runs handleLoginClick, which starts login
     * and closes the dialog.
     */
    public void showEarnLoginDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_tip_new);
        ((ImageView)dialog.findViewById(R.id.dialog_icon)).setImageResource(R.drawable.bg_ic_coin_bg);
        ((TextView)dialog.findViewById(R.id.dialog_title)).setText(R.string.earning_first_title);
        TextView contentView = dialog.findViewById(R.id.dialog_content);
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(R.string.earning_first_not_login);
        ((TextView)dialog.findViewById(R.id.dialog_action)).setText(R.string.login_get);
        dialog.findViewById(R.id.dialog_action).setOnClickListener(v -> handleLoginClick(dialog, v));
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // do nothing
            }
        });
    }

    /**
     * Fetches the user account and passes it to UserManager on the main thread, using the
     * application context; failures are only logged.
     */
    public void updateUserAccount() {
        App.getInstance().getDataBuzzGo().getUserAccount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserAccount>() {
                    @Override
                    public void accept(UserAccount userAccount) throws Exception {
                        AppLog.info("getUserAccount onNext, userAccount:" + userAccount);
                        UserManager.getInstance().updateAccount(App.getInstance().getApplicationContext(), userAccount);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info("getUserAccount, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    public void updateUserCoin(int rewardCoins) {
        User baseUser = UserManager.getInstance().getBaseUser();
        // Zero or negative rewards, a missing user, or a finishing activity leave the balance
        // unchanged.
        if (rewardCoins <= 0 || baseUser == null || isFinishing()) {
            return;
        }
        // For example, 120 coins with a reward of 30 becomes 150.
        baseUser.setCoins(UserManager.getInstance().getBaseUser().getCoins() + rewardCoins);
        // Persists the new balance through UserManager.
        UserManager.getInstance().updateBaseUser(this, baseUser);
    }
}
