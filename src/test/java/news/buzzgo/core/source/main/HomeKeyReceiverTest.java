/*
 * Registers a counting listener through HomeKeyReceiver and sends close-system-dialogs broadcasts
 * with different "reason" extras. Only "homekey" may reach the listener, and nothing may reach it
 * once it is unregistered.
 */
package news.buzzgo.core.source.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyReceiverTest {

    @Test
    public void onlyTheHomeKeyReasonReachesTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        // An array, so that the lambda can increment the count, which a captured local int cannot
        // do.
        int[] calls = {0};
        HomeKeyReceiver.registerHomeKeyReceiver(context, () -> calls[0]++);

        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // Broadcasts are delivered through the main looper, so the receiver runs only when the
        // looper is idled, and the count is read after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls[0]);

        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);

        HomeKeyReceiver.unregisterHomeKeyReceiver(context);
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
    }
}
