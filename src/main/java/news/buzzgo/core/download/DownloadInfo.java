/*
 * Holds the state of one file download: its source URL, target file, expected size, a status code
 * and timestamps. It also decides whether the file on disk is complete or the attempt has stalled.
 * start records the content length, and completed records the final path and size. update resets
 * an existing entry for a new attempt. isFinished checks the recorded status and size against the
 * real file, while isTimeout measures the time since updateTime.
 */
package news.buzzgo.core.download;

import android.text.format.DateUtils;

import app.debug.log.AppLog;

import java.io.File;

class DownloadInfo {

    public static final int DOWNLOAD_TYPE_BACKGROUND = 101;
    public static final int DOWNLOAD_TYPE_SYSTEM = 102;

    public static final int DOWNLOAD_STATUS_INIT = 0;
    public static final int DOWNLOAD_STATUS_START = 1;
    public static final int DOWNLOAD_STATUS_PROGRESS = 2;
    public static final int DOWNLOAD_STATUS_COMPLETED = 3;
    public static final int DOWNLOAD_STATUS_PAUSED = 4;
    public static final int DOWNLOAD_STATUS_ERROR = 5;

    int type;
    /**
     * Holds one of the DOWNLOAD_STATUS_* values and starts at INIT.
     */
    int status = DOWNLOAD_STATUS_INIT;
    int progress;

    String url;
    String fileName;
    String savePath;

    long fileSize;
    /**
     * -1 means no id has been assigned yet; completed turns a positive id into 0.
     */
    long downloadId = -1;
    long updateTime;
    boolean isWifiRequired;

    public DownloadInfo(int type, String url, String savePath, String fileName, boolean isWifiRequired) {
        this.type = type;
        this.url = url;
        this.fileName = fileName;
        this.isWifiRequired = isWifiRequired;
        this.savePath = savePath;
        this.fileSize = 0L;
        this.updateTime = System.currentTimeMillis();
        this.progress = 0;
    }

    /**
     * The URL and wifi flag are always replaced, but savePath and fileSize change only when the
     * file name differs, so a repeated name keeps the old path and size. this.fileName must be
     * non-null, since equals is called on it.
     */
    public DownloadInfo update(String url, String savePath, String fileName, boolean isWifiRequired) {
        this.url = url;

        this.isWifiRequired = isWifiRequired;

        if (!this.fileName.equals(fileName)) {
            this.fileName = fileName;

            this.fileSize = 0L;
            this.savePath = savePath;
        }

        status = DOWNLOAD_STATUS_INIT;

        progress = 0;

        return this;
    }

    /**
     * A zero or negative length is stored as is and keeps isFinished false until a positive size
     * is set.
     */
    public void start(int contentLength) {
        status = DOWNLOAD_STATUS_START;
        fileSize = contentLength;
    }

    public void completed(String savePath, long totalBytes) {
        this.savePath = savePath;
        status = DOWNLOAD_STATUS_COMPLETED;
        fileSize = totalBytes;
        // Only entries that had a positive id are cleared here, dropping both the id and
        // updateTime to 0.
        if (downloadId > 0) {
            downloadId = 0;
            updateTime = 0;
        }
    }

    public boolean getIsWifiRequired() {
        return isWifiRequired;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUrl() {
        return url;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setUpdateTime() {
        updateTime = System.currentTimeMillis();
    }

    /**
     * Whether an unfinished download has gone more than an hour since its last update.
     */
    public boolean isTimeout() {
        if (status != DOWNLOAD_STATUS_COMPLETED) {
            // An updateTime of 0 never times out. An entry updated 61 minutes ago returns true;
            // one updated 59 minutes ago returns false.
            if (updateTime > 0) {
                return (System.currentTimeMillis() - updateTime) > DateUtils.HOUR_IN_MILLIS;
            }
        }
        return false;
    }

    /**
     * check is loaded file by download manager of this DownloadInfo
     * @param fileName current need downloaded filename.
     */
    public boolean isFinished(String fileName) {
        // A null fileName skips the name check and goes straight to the file test.
        if (fileName != null && !fileName.equals(this.fileName)) {
            AppLog.verbose("isFinished change save name, " + this.fileName);
            return false;
        }
        File file = new File(savePath);
        AppLog.info("isFinished, status: "+ status+", size:"+fileSize+", real:"+file.length());
        // Example: with a recorded size of 1000, a 1200-byte file passes and a 900-byte file
        // fails.
        return fileSize > 0
                && status == DOWNLOAD_STATUS_COMPLETED
                && file.exists() && file.isFile() && file.length() >= fileSize;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "type=" + type +
                "savePath=" + savePath +
                ", url=" + url +
                ", fileSize=" + fileSize +
                ", downloadId=" + downloadId +
                '}';
    }
}
