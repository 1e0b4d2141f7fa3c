/*
 * Feeds data messages to a BuzzGoFirebaseMessagingService built by Robolectric and reads back what
 * NotificationManager holds. It inflates the RemoteViews to check layout texts and reads the tap
 * PendingIntents. Other tests call PushHelper and NotificationMessage directly for icons, ids and
 * types. The last test checks that a new FCM token reaches the stub server's Accounts under the
 * app's GAID and stamps push_update_time.
 */
package news.buzzgo.core.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import java.util.function.Consumer;
import news.buzzgo.core.App;
import news.buzzgo.core.R;
import news.buzzgo.core.util.PrefsUtils;
import news.buzzgo.device.ServerTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built and created per test instance, so onCreate has run before onMessageReceived is called.
     */
    private final BuzzGoFirebaseMessagingService service =
            Robolectric.buildService(BuzzGoFirebaseMessagingService.class).create().get();

    private void receive(Consumer<RemoteMessage.Builder> data) {
        // The sender only has to be a valid address for the builder; each test fills the data map
        // through the consumer.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        data.accept(builder);
        service.onMessageReceived(builder.build());
    }

    private Notification shown(int id) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The notification may be posted after other work ends, such as an icon fetch, so this
        // waits for the id to appear and then returns it.
        await(() -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    private static View inflate(android.widget.RemoteViews views) {
        // RemoteViews are applied into a throwaway FrameLayout so their TextViews can be found and
        // read.
        return views.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void dataMessagesShowTheirTypesLayout() throws Exception {
        // Type 1 uses the compact custom layout: the title is set, the summary view is GONE
        // without a summary, and the tap fires the BUZZ_GO action carrying msgId as a long.
        receive(b -> b.addData("msgId", "11").addData("msgType", "1").addData("title", "Breaking"));
        View view = inflate(shown(11).contentView);
        assertEquals("Breaking", ((TextView) view.findViewById(R.id.custom_title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.custom_summary).getVisibility());
        Intent tap = shadowOf(shown(11).contentIntent).getSavedIntent();
        assertEquals("android.intent.action.BUZZ_GO", tap.getAction());
        assertEquals(11L, tap.getLongExtra("fcm_msg_id", 0));

        // Type 2 puts the summary into the coins view of the expanded layout, and its action URL
        // turns the tap into a plain ACTION_VIEW on that URL.
        receive(b -> b.addData("msgId", "12").addData("msgType", "2").addData("title", "Report")
                .addData("summary", "+50 coins").addData("action", "https://news.example/a/1"));
        view = inflate(shown(12).bigContentView);
        assertEquals("+50 coins", ((TextView) view.findViewById(R.id.custom_coins)).getText().toString());
        tap = shadowOf(shown(12).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://news.example/a/1", tap.getDataString());

        // other types, and messages without id or type, show nothing
        receive(b -> b.addData("msgId", "13").addData("msgType", "3").addData("title", "x"));
        receive(b -> b.addData("msgId", "14").addData("msgType", "9").addData("title", "x"));
        receive(b -> b.addData("msgType", "1").addData("title", "x"));
        receive(b -> b.addData("msgId", "15").addData("msgType", "1").addData("title", "last"));
        shown(15);
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(3, shadowOf(manager).size());
    }

    @Test
    public void aBundledIconIsUsedElseItIsDownloadedElseNoneIsShown() throws Exception {
        // The icon URL points at the stub server; when it answers, the bitmap is kept on the
        // message and used as the large icon.
        NotificationMessage bundled = new NotificationMessage(21, 1, new Intent(), "t", "s", server.baseUrl() + "icons/coin.png");
        PushHelper.showNotificationMessage(app, bundled);
        assertNotNull(shown(21).getLargeIcon());
        assertNotNull(bundled.getBitmap());

        // For a path the server does not have, no bitmap is stored and the notification is still
        // posted, without a large icon.
        NotificationMessage missing = new NotificationMessage(22, 1, new Intent(), "t", "s", server.baseUrl() + "icons/none.png");
        PushHelper.showNotificationMessage(app, missing);
        assertNull(shown(22).getLargeIcon());
        assertNull(missing.getBitmap());
    }

    @Test
    public void notificationIdsAndTypesFollowTheMessage() {
        // 4294967301 is 2^32 + 5, so keeping only the low 32 bits of the id gives 5; a negative id
        // such as -7 is expected back as 7.
        assertEquals(5, new NotificationMessage(4294967301L, 1, null, "", "", null).getNotificationId());
        assertEquals(7, new NotificationMessage(-7, 1, null, "", "", null).getNotificationId());
        // Type 4 is not kept and comes back as 0, while 3 is kept.
        assertEquals(0, new NotificationMessage(1, 4, null, "", "", null).getMsgType());
        assertEquals(3, new NotificationMessage(1, 3, null, "", "", null).getMsgType());
    }

    @Test
    public void aNewTokenIsUploadedOnceAGaidIsKnown() throws Exception {
        // The start-up GAID must be known first, since the uploaded token is filed under it, here
        // gaid-123.
        await(() -> App.getInstance().getGaid() != null);
        service.onNewToken("token-1");
        // Both conditions are awaited: the server holding the token, and the app having stamped
        // push_update_time after the answer.
        await(() -> "token-1".equals(Accounts.of(server).fcmIds.get("gaid-123"))
                && PrefsUtils.getLong(app, "app_prefs", "push_update_time", 0) > 0);
    }
}
