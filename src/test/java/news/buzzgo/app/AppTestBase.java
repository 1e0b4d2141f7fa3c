/*
 * Base for the news app's Robolectric tests. Before each test it clears static singletons left by
 * earlier tests and fetches the ad configs from this test's stub server. After each test it takes
 * every main screen it started through to destroy and clears the same static state again.
 * Computation-scheduler work goes to a TestScheduler that nothing advances, and that is what holds
 * back the delayed start work.
 */
package news.buzzgo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.alsatec.fineadsdk.FineAdManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import news.buzzgo.core.App;
import news.buzzgo.core.CoreTestBase;
import news.buzzgo.core.ads.AdManager;
import news.buzzgo.core.base.BaseActivity;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.source.main.HomeKeyReceiver;

/**
 * The news app's tests: the stub server of CoreTestBase, the main screen as the app starts it, and
 * a user signed in as the app does. Each test's screens are closed after it, and the main screen's
 * delayed start work (2 s) does not run unless a test calls it.
 */
public abstract class AppTestBase extends CoreTestBase {
    /**
     * A counter that lives for the whole process, so each sign-in uses a new account id and code.
     */
    private static int codes;
    /**
     * Controllers of the screens this test started, kept so closeScreens can end each one's
     * lifecycle.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** The ad configs of this test's server (AdManager starts once per process); no receiver of an earlier App. */
    @Before
    public void fetchAdConfigs() throws Exception {
        // Every lookup of the computation scheduler gets a new TestScheduler that nothing
        // advances, so timed work scheduled on it never fires.
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler());
        clear(HomeKeyReceiver.class, "homeReceiver");
        clear(EventBus.class, "defaultInstance");
        // The ad manager's instance and its initialized flag are cleared so that initAdConfig runs
        // again against this test's server.
        clear(AdManager.class, "instance");
        clear(AdManager.class, "initialized");
        AdManager.initAdConfig(App.getInstance());
    }

    /** Leaves no screen, receiver, subscriber or cached SDK and file-provider state to later tests. */
    @After
    public void closeScreens() throws Exception {
        for (ActivityController<MainActivity> controller : started) {
            // Taken down in lifecycle order, so anything a screen registered on start or resume is
            // released before the statics are cleared.
            controller.pause().stop().destroy();
        }
        // Runs what the teardown posted before the scheduler handler and the singletons are reset.
        shadowOf(Looper.getMainLooper()).idle();
        RxJavaPlugins.setComputationSchedulerHandler(null);
        clear(HomeKeyReceiver.class, "homeReceiver");
        clear(EventBus.class, "defaultInstance");
        clear(FineAdManager.class, "instance");
        // FileProvider keeps the first App's directories for good
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Starts the main screen. */
    protected MainActivity startMain() {
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    /** Signs in through UserManager, answering the sign-in screen with a new account. */
    protected static void login() throws Exception {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UserManager.getInstance().startSocialLogin(activity, 2);
        // The sign-in screen never runs: its request is read back and answered with RESULT_OK and
        // a new Google account.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        UserManager.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra(
                GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("g" + ++codes, "Ann", "ann@example.com", null, "news-" + codes)));
        // Registration finishes asynchronously, so login returns only once UserManager reports it.
        await(() -> UserManager.getInstance().isRegistered());
    }
}
