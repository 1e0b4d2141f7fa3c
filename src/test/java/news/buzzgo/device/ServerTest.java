package news.buzzgo.device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;
import news.buzzgo.core.device.AppInstallChecker;
import news.buzzgo.core.share.UserManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.util.ReflectionHelpers;
import stubserver.InstallArea;
import stubserver.StubServer;

/**
 * Starts the stub server before the app is made (the app's start already calls it) and resets
 * the device's part and the install checker after each test.
 */
public abstract class ServerTest {
    protected static StubServer server;
    protected static InstallArea area;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        area = InstallArea.of(server);
        System.setProperty("buzzgo.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("buzzgo.server");
        server.stop();
    }

    @After
    public void resetDevice() throws Exception {
        ReflectionHelpers.setStaticField(AppInstallChecker.class, "instance", null);
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        ShadowAdId.reset();
        ShadowInstallReferrer.reset();
        ShadowAnalytics.reset();
        area.reset();
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
