/*
 * Gives every test class one StubServer, published through the buzzgo.server system property, and
 * resets the app's static singletons and device shadows around each test. The property is set
 * before resetSingletons runs, and stopServer restores whatever value the property held before, or
 * clears it if there was none. clear() resets a static field by reflection so that the next
 * getInstance builds a new object. await() is the shared polling helper for asynchronous results.
 */
package news.buzzgo.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import news.buzzgo.core.device.AppInstallChecker;
import news.buzzgo.core.prefs.AppInfoPrefs;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.device.ShadowAdId;
import news.buzzgo.device.ShadowAnalytics;
import news.buzzgo.device.ShadowInstallReferrer;
import stubserver.StubServer;

/** One stub server per test class, set as the app's server before the app starts. */
public abstract class CoreTestBase {
    protected static StubServer server;
    /**
     * The property's previous value as System.setProperty returns it; null if it had none.
     */
    private static String setting;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        setting = System.setProperty("buzzgo.server", server.baseUrl());
        resetSingletons();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        if (setting == null) {
            System.clearProperty("buzzgo.server");
        } else {
            System.setProperty("buzzgo.server", setting);
        }
    }

    /**
     * Each test gets a new App, started before its @Before methods run: the singletons that hold
     * the last one's state, and the device's part, start over after each test.
     */
    @After
    public void resetAfterTest() throws Exception {
        resetSingletons();
    }

    /**
     * A request the last test left in flight (its screens' ad events, say) reads the user and may
     * make UserManager again, with that test's App and stored user, before this test's App exists.
     */
    @Before
    public void forgetTheLastTestsUser() throws Exception {
        clear(UserManager.class, "instance");
    }

    private static void resetSingletons() throws Exception {
        clear(UserManager.class, "instance");
        clear(AppInfoPrefs.class, "instance");
        clear(AppInstallChecker.class, "instance");
        ShadowAdId.reset();
        ShadowInstallReferrer.reset();
        ShadowAnalytics.reset();
    }

    protected static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // A primitive boolean field cannot hold null, so it is set to false. Any other field
        // passed here must be a reference type.
        f.set(null, f.getType() == boolean.class ? false : null);
    }

    /** Runs the main looper until done holds (5 s at most). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep bound the wait at about 5 s. The sleep
        // gives background threads time to deliver results onto the looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the condition never held within the bound, this check fails the test.
        assertTrue(done.getAsBoolean());
    }
}
