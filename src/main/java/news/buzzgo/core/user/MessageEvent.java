/*
 * Mutable event holding a text message, a numeric id and an optional payload object. Only the id
 * has a getter; the message and payload are readable through toString, and the payload also
 * through the public obj field.
 */
package news.buzzgo.core.user;

public class MessageEvent {
    private String message;
    private int messageId;

    /**
     * Public and also settable through setObj; no type is enforced on the payload.
     */
    public Object obj;

    public MessageEvent(String message) {
        this.message = message;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    @Override
    public String toString() {
        return "MessageEvent{" +
                "message='" + message + '\'' +
                ", messageId=" + messageId +
                ", obj=" + obj +
                '}';
    }
}
