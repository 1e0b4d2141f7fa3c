package news.buzzgo.device;

import news.buzzgo.core.CoreTestBase;
import news.buzzgo.core.device.AppInstallChecker;
import org.junit.After;
import org.junit.BeforeClass;
import stubserver.InstallArea;

/**
 * The core's test base with the install server's state; the install checker the app's start makes
 * and the device's part start over for each test.
 */
public abstract class ServerTest extends CoreTestBase {
    protected static InstallArea area;

    @BeforeClass
    public static void startDevice() throws Exception {
        area = InstallArea.of(server);
        clear(AppInstallChecker.class, "instance");
    }

    @After
    public void resetDevice() throws Exception {
        clear(AppInstallChecker.class, "instance");
        ShadowAdId.reset();
        ShadowInstallReferrer.reset();
        ShadowAnalytics.reset();
        area.reset();
    }
}
