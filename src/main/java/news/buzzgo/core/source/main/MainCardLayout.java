/*
 * A card view that shows the user's coin balance together with a login button and an earn button,
 * driven by UserManager callbacks. The constructor registers the view as a SocialCallback,
 * initializes UserManager and the data layer, inflates the layout and refreshes it from the
 * current user. Unregistered users start social login from either button, the first time through
 * an intro dialog. A successful login shows the balance, refreshes the account, claims the
 * new-user gift and opens the earning center. The "first_open_earn_center" preference records
 * whether the intro dialog is still due. Callers must call unregisterListener, because UserManager
 * holds a reference to this view.
 */
package news.buzzgo.core.source.main;

import app.debug.log.AppLog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import news.buzzgo.core.App;
import news.buzzgo.core.R;
import news.buzzgo.core.device.AppInstallChecker;
import news.buzzgo.core.share.SocialCallback;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.social.entities.SocialError;
import news.buzzgo.core.source.h5.BuzzGoWebViewActivity;
import news.buzzgo.core.user.User;
import com.alsatec.fineadsdk.entities.ServerResponse;
import news.buzzgo.core.data.network.bean.UserAccount;
import news.buzzgo.core.util.PrefsUtils;

public class MainCardLayout extends FrameLayout implements View.OnClickListener, SocialCallback {

    private TextView myCoin;
    private TextView myCoinDes;

    private TextView loginButton;
    private TextView earnButton;

    /**
     * When true, setCardVisible hides the card. refreshView recomputes it from
     * AppInstallChecker.isShowEarn.
     */
    private boolean disabled = false;
    /**
     * Never changed in this class, so the simple layout and the simple branches in showLoggedIn
     * and showNotLoggedIn are the ones in use.
     */
    private boolean simpleLayout = true;
    /**
     * Field initializers run after the FrameLayout constructor returns, so getContext() is already
     * set here. When no value is stored, the default is true.
     */
    private boolean firstOpenEarnCenter = PrefsUtils.getBoolean(getContext(), "app_prefs", "first_open_earn_center", true);

    public MainCardLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainCardLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MainCardLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The callback is added before init, so the view is already listening while UserManager
        // initializes.
        UserManager.getInstance().addCallback(this);
        UserManager.getInstance().init(getContext());
        App.getInstance().getDataBuzzGo().init(false);

        // Must come before refreshView, because the show methods use the button and text fields
        // assigned in initViews.
        initViews();
        refreshView();
    }

    public void setDisabled(boolean disable) {
        AppLog.debug("disable: " + disable);
        // Acts only on a change. refreshView assigns disabled directly without touching
        // visibility, so passing the same value afterwards leaves the visibility that
        // setCardVisible chose.
        if (disabled != disable) {
            disabled = disable;
            if (disabled) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Starts login, then clears both the stored preference and the field so the intro dialog never
     * appears again, then dismisses the dialog.
     */
    private void onFirstOpenDialogAction(Dialog dialog, View view) {
        UserManager.getInstance().startSocialLogin(getContext(), 2);
        PrefsUtils.putBoolean(getContext(), "app_prefs", "first_open_earn_center", false);
        firstOpenEarnCenter = false;
        dialog.dismiss();
    }

    private int getInflateLayoutId() {
        if (simpleLayout) {
            return R.layout.main_card_layout_simple;
        } else {
            return R.layout.main_card_layout;
        }
    }

    protected void initViews() {
        // Clearing the children first lets initViews run again without stacking two inflated
        // layouts.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(getInflateLayoutId(), this, true);

        myCoin = findViewById(R.id.my_coin);
        myCoinDes = findViewById(R.id.my_coin_des);

        loginButton = findViewById(R.id.btn_login_action);
        earnButton = findViewById(R.id.btn_earn_action);

        loginButton.setOnClickListener(this);
        earnButton.setOnClickListener(this);
    }

    public void refreshView() {
        // Overwrites any value set through setDisabled on every refresh.
        disabled = !AppInstallChecker.getInstance(getContext()).isShowEarn();

        User baseUser = UserManager.getInstance().getBaseUser();
        AppLog.info("initView, baseUser:" + baseUser);
        // Only registered users get the balance view and a background account fetch.
        if (UserManager.getInstance().isRegistered()) {
            showLoggedIn(baseUser);
            fetchUserAccount();
        } else {
            showNotLoggedIn(baseUser);
        }
    }

    public void unregisterListener() {
        UserManager.getInstance().removeCallback(this);
    }

    /**
     * Unregistered users get the intro dialog on first use and direct social login after that.
     * Registered users go straight to the earning center.
     */
    public void onEarnClick() {
        if (!UserManager.getInstance().isRegistered()) {
            if (firstOpenEarnCenter) {
                showFirstOpenDialog();
            } else {
                UserManager.getInstance().startSocialLogin(getContext(), 2);
            }
        } else {
            BuzzGoWebViewActivity.startCenterActivity(getContext());
        }
    }

    protected void showFirstOpenDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_tip_new);
        ((ImageView)dialog.findViewById(R.id.dialog_icon)).setImageResource(R.drawable.bg_ic_coin_bg);
        ((TextView)dialog.findViewById(R.id.dialog_title)).setText(R.string.earning_first_title);
        final TextView content = dialog.findViewById(R.id.dialog_content);
        content.setVisibility(VISIBLE);
        content.setText(R.string.earning_first_not_login);
        final TextView positiveButton = dialog.findViewById(R.id.dialog_action);
        positiveButton.setText(R.string.login_get);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFirstOpenDialogAction(dialog, view);
            }
        });
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
    }

    /**
     * user must be non-null, because its coins are read. A balance of 0 leaves the coin text as
     * the layout had it.
     */
    public void showLoggedIn(User user) {
        loginButton.setVisibility(GONE);
        AppLog.debug("showUserLogin, user:" + user);
        if (simpleLayout) {
            myCoin.setVisibility(VISIBLE);
            myCoinDes.setVisibility(VISIBLE);
            if (user.getCoins() > 0) {
                myCoin.setText(String.valueOf(user.getCoins()));
            }
            setBackgroundColor(getResources().getColor(R.color.main_card_bg_login));
        } else {
            if (user.getCoins() > 0) {
                myCoin.setText(String.valueOf(user.getCoins()));
            }
            // Integer division: 2500 coins gives 2, and 999 coins gives 0, which falls back to the
            // fixed 100 in the string.
            int dollars = user.getCoins() / 1000;
            if (dollars > 0) {
                myCoinDes.setText(getContext().getString(R.string.my_coins, dollars));
            } else {
                myCoinDes.setText(getContext().getString(R.string.my_coins, 100));
            }
        }
        setCardVisible(user.isMotivated(), user.isNewUserGiftAvailable());
    }

    public void showNotLoggedIn(User baseUser) {
        loginButton.setVisibility(VISIBLE);
        if (simpleLayout) {
            setBackgroundColor(getResources().getColor(R.color.main_card_bg_not_login));
            myCoin.setVisibility(GONE);
            myCoinDes.setVisibility(GONE);
        } else {
            myCoinDes.setText(getContext().getString(R.string.my_coins, 100));
        }
        // A null base user hides the card through setCardVisible. The second argument reports only
        // whether a base user exists, not whether a gift is available.
        setCardVisible(baseUser != null && baseUser.isMotivated(), baseUser != null);
    }

    void setCardVisible(boolean isMotivateUser, boolean isNewUserGiftAvailable) {
        AppLog.debug("setCardLayoutVisible, isMotivateUser:" + isMotivateUser + ", isNewUserGiftAvailable:" + isNewUserGiftAvailable + ", firstEarnOpen:"+ firstOpenEarnCenter+", disable: " + disabled);
        // Non-motivated users always have the card and earn button hidden, whatever disabled says.
        // Motivated users see the card unless it is disabled.
        if (isMotivateUser) {
            if (disabled) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
            earnButton.setVisibility(VISIBLE);
            if (!simpleLayout) {
                if (firstOpenEarnCenter && isNewUserGiftAvailable) {
                    earnButton.setText(R.string.get_coins);
                } else {
                    earnButton.setText(R.string.earning_center);
                }
            }
            // Set even when the login button is hidden for a logged-in user, so its text is ready
            // if showNotLoggedIn reveals it.
            loginButton.setText(R.string.get_coins);
        } else {
            setVisibility(GONE);
            earnButton.setVisibility(GONE);
        }
    }

    /**
     * Claims the new-user gift. On success it reloads the account and shows a toast. Errors are
     * only logged.
     */
    protected void getNewUserGift() {
        App.getInstance().getDataBuzzGo().receiveGift()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        AppLog.debug("postNewUserGift onNext, serverResponse:" + serverResponse);
                        fetchUserAccount();
                        // The view may be detached by the time the response arrives on the main
                        // thread, so the context is checked before the toast.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), getContext().getString(R.string.get_coins_finish), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.debug("postNewUserGift, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Loads the account and hands it to UserManager with the application context. Errors are only
     * logged and the view keeps what it shows.
     */
    void fetchUserAccount() {
        App.getInstance().getDataBuzzGo().getUserAccount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserAccount>() {
                    @Override
                    public void accept(UserAccount userAccount) throws Exception {
                        AppLog.debug("getUserAccount onNext, userAccount:" + userAccount);
                        UserManager.getInstance().updateAccount(App.getInstance().getApplicationContext(), userAccount);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.debug("getUserAccount, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The login button repeats the unregistered branch of onEarnClick: the intro dialog on
        // first use, otherwise direct login.
        if (id == R.id.btn_login_action) {
            if (firstOpenEarnCenter) {
                showFirstOpenDialog();
            } else {
                UserManager.getInstance().startSocialLogin(getContext(), 2);
            }
        } else if (id == R.id.btn_earn_action) {
            onEarnClick();
        }
    }

    @Override
    public void onSocialError(SocialError socialError) {
        AppLog.debug("onSocialError, error: " + socialError);
        // A failed login returns the card to the logged-out state for whichever base user
        // UserManager holds.
        showNotLoggedIn(UserManager.getInstance().getBaseUser());
    }

    @Override
    public void onSocialSuccess(User user) {
        AppLog.debug("onSocialSuccess, user: " + user);
        showLoggedIn(user);
        fetchUserAccount();
        // The gift claim and the move to the earning center also require isLoggedIn, which is a
        // separate check from the isRegistered test used elsewhere.
        if (UserManager.getInstance().isLoggedIn()) {
            getNewUserGift();
            onEarnClick();
        }
    }

    @Override
    public void onUpdateBaseUser(User baseUser) {
        AppLog.debug("onUpdateBaseUser, user:" + baseUser);
        // baseUser must be non-null here. Once the gift is no longer available, the intro-dialog
        // flag is cleared for good, both in memory and in preferences.
        if (firstOpenEarnCenter && !baseUser.isNewUserGiftAvailable()) {
            firstOpenEarnCenter = false;
            PrefsUtils.putBoolean(getContext(), "app_prefs", "first_open_earn_center", false);
        }
        if (UserManager.getInstance().isRegistered()) {
            showLoggedIn(baseUser);
        } else {
            showNotLoggedIn(baseUser);
        }
    }
}
