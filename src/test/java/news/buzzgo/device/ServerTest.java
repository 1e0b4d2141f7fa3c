/*
 * Adds the stub server's install area to the core test base. The area is looked up once per class
 * and reset after every test, so install state does not carry over from one test to the next.
 */
package news.buzzgo.device;

import news.buzzgo.core.CoreTestBase;
import org.junit.After;
import org.junit.BeforeClass;
import stubserver.InstallArea;

/**
 * The core's test base with the install server's state, which starts over for each test.
 */
public abstract class ServerTest extends CoreTestBase {
    protected static InstallArea area;

    @BeforeClass
    public static void startDevice() throws Exception {
        area = InstallArea.of(server);
    }

    @After
    public void resetDevice() throws Exception {
        area.reset();
    }
}
