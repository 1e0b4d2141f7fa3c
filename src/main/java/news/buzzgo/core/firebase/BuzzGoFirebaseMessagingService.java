/*
 * Receives Firebase Cloud Messaging callbacks. Each message that carries a data payload becomes a
 * NotificationMessage and goes to PushHelper for display. Each new registration token goes to
 * PushHelper with the force flag, so it is uploaded whenever a GAID is available.
 */
package news.buzzgo.core.firebase;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.debug.log.AppLog;

public class BuzzGoFirebaseMessagingService extends FirebaseMessagingService {

    private void logShortTaskDone() {
        AppLog.debug("Short lived task is done.");
    }

    /**
     * Expects msgId and msgType as decimal strings. If either is missing or empty, the message is
     * dropped; if either is not numeric, parseLong or parseInt throws NumberFormatException.
     * title, summary, action and icon may be absent and are passed on as null.
     */
    public void sendNotification( Map<String, String> messageMap) {
        AppLog.error("sendNotificationMsg " + messageMap);

        String strMsgId = messageMap.get("msgId");
        String strMsgType = messageMap.get("msgType");
        String title = messageMap.get("title");
        String summary = messageMap.get("summary");
        String action = messageMap.get("action");

        String icon = messageMap.get("icon");

        if (TextUtils.isEmpty(strMsgId) || TextUtils.isEmpty(strMsgType)) {
            AppLog.error("bad message Id or message type!");
            return;
        }

        long msgId = Long.parseLong(strMsgId);
        int msgType = Integer.parseInt(strMsgType);

        AppLog.error("action:" + action);

        Intent intent = PushHelper.parseIntent(action, msgId);
        NotificationMessage nfMessage = new NotificationMessage(msgId, msgType, intent, title, summary, icon);
        PushHelper.sendAppNotification(this, nfMessage);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.debug("BuzzGoFirebaseMessagingService From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            AppLog.debug( "FCMMessageTool data payload: " + remoteMessage.getData());
            logShortTaskDone();
            sendNotification(remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        PushHelper.sendPushRegistrationToServer(this, token, true);
    }
}
