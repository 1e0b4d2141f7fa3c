/*
 * Swaps RxJava's io scheduler for the trampoline for a whole test class, so io work runs on the
 * thread that subscribes. The handler is installed before the first test and removed after the
 * last. initAds clears AdManager's initialized field, asks for the ad config for the current App
 * and drains the main looper before it returns.
 */
package news.buzzgo.core.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import news.buzzgo.core.App;
import news.buzzgo.core.CoreTestBase;

/** For tests of the ads: requests run where they are made, and the ad config loads anew from the stub ad server. */
public abstract class AdTestBase extends CoreTestBase {
    @BeforeClass
    public static void inline() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @AfterClass
    public static void reset() {
        // RxJavaPlugins.reset drops every handler, not just the io one, so later classes get the
        // default schedulers.
        RxJavaPlugins.reset();
    }

    /** AdManager loads its ad config again for the current App, which it returns. */
    protected static App initAds() throws Exception {
        clear(AdManager.class, "initialized");
        App app = App.getInstance();
        AdManager.initAdConfig(app);
        // Draining the main looper runs whatever the load posted there before the App is handed
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }
}
