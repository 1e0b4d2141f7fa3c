/*
 * Holds what one push notification shows and where a tap leads, built once from the parsed FCM
 * fields. Only the bitmap can change afterwards, and it is set once a large icon is available.
 */
package news.buzzgo.core.firebase;

import android.content.Intent;
import android.graphics.Bitmap;

import news.buzzgo.core.R;

/**
 * 系统弹出的Notification所展示的内容
 *
 */
public class NotificationMessage {
    private  Long messageId = -1L;
    private  int notificationId;
    private  int msgType;
    private  Intent intent;

    //标题
    private  String title;
    //描述
    private  String summary;
    //icon url
    private  String icon;


    private  int smallIconRes;
    private  Bitmap bitmap = null;

    public NotificationMessage(long messageId, int msgType, Intent intent, String title, String summary,
                               String icon) {
        // The notification ID is the low 32 bits of the message ID, negated when negative:
        // 5000000000 casts to 705032704, and -7 becomes 7. Two message IDs that match in their low
        // bits share one notification slot.
        this.notificationId = (int) messageId;
        if(this.notificationId < 0){
            this.notificationId = - this.notificationId;
        }

        this.messageId = messageId;
        this.msgType = msgType;
        this.intent = intent;
        this.title = title;
        this.summary = summary;
        this.icon = icon;
        // Every message uses the launcher icon as its small icon.
        this.smallIconRes = R.mipmap.ic_launcher;

        // Types above 3 fall back to 0. PushHelper shows only types 1 and 2, so such messages are
        // never displayed.
        if(this.msgType > 3){
            this.msgType = 0;
        }
    }

    public Long getMessageId() {
        return messageId;
    }

    public String getIcon() { return icon; }

    public int getNotificationId() {
        return notificationId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getSmallIcon() {
        return smallIconRes;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return "NFMessage{" +
                "id=" + notificationId +
                ", msgType=" + msgType +
                ", title='" + title + '\'' +
                ", intent='" + intent + '\'' +
                ", summary='" + summary + '\'' +
                '}';
    }
}
