package news.buzzgo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import news.buzzgo.core.App;
import news.buzzgo.core.CoreTestBase;
import news.buzzgo.core.ads.AdManager;
import news.buzzgo.core.base.BaseActivity;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.source.main.HomeKeyReceiver;

/** The news app's tests: the stub server of CoreTestBase, and a user signed in as the app does. */
public abstract class AppTestBase extends CoreTestBase {
    private static int codes;

    /** The ad configs of this test's server (AdManager starts once per process); no receiver of an earlier App. */
    @Before
    public void fetchAdConfigs() throws Exception {
        clear(HomeKeyReceiver.class, "homeReceiver");
        clear(EventBus.class, "defaultInstance");
        clear(AdManager.class, "instance");
        clear(AdManager.class, "initialized");
        AdManager.initAdConfig(App.getInstance());
    }

    /** Signs in through UserManager, answering the sign-in screen with a new account. */
    protected static void login() throws Exception {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UserManager.getInstance().startSocialLogin(activity, 2);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        UserManager.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra(
                GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("g" + ++codes, "Ann", "ann@example.com", null, "news-" + codes)));
        await(() -> UserManager.getInstance().isRegistered());
    }
}
