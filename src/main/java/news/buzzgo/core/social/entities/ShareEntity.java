/*
 * Holds what one share carries, filled through setters and read by the share code, such as
 * ShareHelper through UserManager.shareTo.
 */
package news.buzzgo.core.social.entities;

/**
 * What to share: an optional title line, the text, and media (a URL, an android.resource:// id or a
 * local file) cached under the last path segment of fileUrl.
 */
public class ShareEntity {
    private String title;
    private String content;
    private String mediaUrl;
    private String fileUrl;
    /**
     * multiple and shareType have no setters here, so they keep false and 0.
     */
    private boolean multiple;
    private int shareType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public int getShareType() {
        return shareType;
    }
}
