/*
 * Builds and posts the two kinds of push notification from a NotificationMessage. The default kind
 * uses its custom layout as the collapsed view, and the report kind uses its custom layout as the
 * expanded view. Both use the message's notification ID as the PendingIntent request code and as
 * the ID given to notify, so a later message with the same ID replaces the earlier notification
 * and its tap intent. On Android O and later, each kind posts to its own high-importance channel.
 */
package news.buzzgo.core.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.debug.log.AppLog;
import news.buzzgo.core.R;

public class NotificationDisplay {
    /**
     * FLAG_UPDATE_CURRENT with the notification ID as request code means a later intent for the
     * same ID overwrites the extras of the pending intent already shown. Different IDs keep
     * separate pending intents.
     */
    private static PendingIntent createPendingIntent(Context context, Intent intent, int id, long messageId) {
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void showDefaultNotification(Context context, NotificationMessage nfMessage) {

        RemoteViews rvDefault = new RemoteViews(context.getPackageName(), R.layout.nnt_default);
        AppLog.debug("showBigImageNotification bitmap:" + nfMessage.getBitmap());

        // With no summary, the summary view is removed from the layout instead of being left as an
        // empty line.
        if (TextUtils.isEmpty(nfMessage.getSummary())) {
            rvDefault.setViewVisibility(R.id.custom_summary, View.GONE);
        } else {
            rvDefault.setTextViewText(R.id.custom_summary, nfMessage.getSummary());
        }

        rvDefault.setTextViewText(R.id.custom_title, nfMessage.getTitle());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push")
                .setContent(rvDefault)
                .setContentIntent(createPendingIntent(context, nfMessage.getIntent(), nfMessage.getNotificationId(), nfMessage.getMessageId()))
                .setWhen(System.currentTimeMillis())
                .setTicker(nfMessage.getTitle())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setLargeIcon(nfMessage.getBitmap())
                .setSmallIcon(nfMessage.getSmallIcon());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The "push" channel given to the builder is replaced by "1003" here. The channel is
        // created on every post; creating a channel that already exists leaves the user's
        // importance setting as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("1003");
            NotificationChannel channel = new NotificationChannel("1003", "BuzzGo",
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        Notification notification = builder.build();
        manager.notify(nfMessage.getNotificationId(), notification);
    }

    public static void showReportNotification(Context context, NotificationMessage nfMessage) {

        RemoteViews rvReport = new RemoteViews(context.getPackageName(), R.layout.nnt_report);
        AppLog.debug("showBigImageNotification bitmap:" + nfMessage.getBitmap());

        // The summary text goes to the custom_coins view. The title is also set as the standard
        // content title, which the collapsed view shows because only the big view is custom.
        rvReport.setTextViewText(R.id.custom_coins, nfMessage.getSummary());

        rvReport.setTextViewText(R.id.custom_title, nfMessage.getTitle());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push")
                .setCustomBigContentView(rvReport)
                .setContentTitle(nfMessage.getTitle())
                .setContentIntent(createPendingIntent(context, nfMessage.getIntent(), nfMessage.getNotificationId(), nfMessage.getMessageId()))
                .setWhen(System.currentTimeMillis())
                .setTicker(nfMessage.getTitle())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setLargeIcon(nfMessage.getBitmap())
                .setSmallIcon(nfMessage.getSmallIcon());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("1005");
            NotificationChannel channel = new NotificationChannel("1005", "BuzzGo",
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        Notification notification = builder.build();
        AppLog.debug("showBigImageNotification notification:");
        manager.notify(nfMessage.getNotificationId(), notification);
    }
}
