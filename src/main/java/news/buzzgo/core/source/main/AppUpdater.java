/*
 * Checks whether a newer app version is available and shows an upgrade dialog. Version info comes
 * from AppInstallChecker. checkAppUpdate either shows the dialog at once for Play upgrades, or
 * starts a DownloadTask that fetches the APK into a cache directory and records its path via
 * App.setLocalApkPath. The task's onPostExecute then calls showUpdateDialog, which shows the
 * dialog only if that local file exists and is at least the expected size. The dialogShown and
 * downloading flags limit each instance to one dialog and one download, and release() drops the
 * context so a late-finishing download shows nothing.
 */
package news.buzzgo.core.source.main;

import app.debug.log.AppLog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import news.buzzgo.core.App;
import news.buzzgo.core.device.AppInstallChecker;
import news.buzzgo.core.device.entity.AppVersionInfo;
import news.buzzgo.core.ui.update.UpgradeDialog;
import news.buzzgo.core.util.FileUtils;

public class AppUpdater {

    /**
     * Set just before the dialog is shown and never reset here, so an instance shows the upgrade
     * dialog at most once.
     */
    boolean dialogShown = false;
    /**
     * Set once a download task starts and never cleared in this class, so later checkAppUpdate
     * calls on the same instance never start a second download, even after the first one fails.
     */
    boolean downloading = false;
    /**
     * Cleared by release(). showUpdateDialog tests it for null because a DownloadTask can finish
     * after release.
     */
    private Context context;

    public AppUpdater(Context context) {
        this.context = context;
    }

    private void showUpdateDialog() {
        if (context == null) {
            AppLog.warn("updateApp context null");
            return;
        }

        // Version info is read again at show time rather than carried over from checkAppUpdate, so
        // the server-side isShowUpdateWindow flag is checked as it stands when the download ends.
        final AppVersionInfo info = AppInstallChecker.getInstance(context).getAppVersionInfo();
        if (dialogShown || info == null || !info.isShowUpdateWindow()) {
            AppLog.debug("not need update2!");
            return;
        }

        // The dialog appears only when the latest version code is strictly greater than this
        // value. For example, 104 shows the dialog and 103 does not.
        int version = 103;
        AppLog.info("updateApp, version:" + version);
        final boolean fromGP = info.isGpUpgrade();
        if (info.getLatestVersionCode().intValue() > version) {
            String apkFilePath = null;
            // For non-Play upgrades the APK must already be on disk at the path recorded by
            // DownloadTask. A file shorter than info.getSize() counts as incomplete, and no dialog
            // is shown.
            if (!fromGP) {
                apkFilePath = App.getInstance().getLocalApkPath();
                File apkFile = new File(apkFilePath);
                if (!apkFile.exists() || apkFile.length() < info.getSize().intValue()) {
                    AppLog.debug("update, local file not exits!");
                    return;
                }
                AppLog.debug("update, by local file");
            }

            // Marked before the dialog is built, so any later call returns at the early check
            // above.
            dialogShown = true;
            // apkFilePath is still null here for Play upgrades, and it is passed to UpgradeDialog
            // that way.
            final Dialog dialog = new UpgradeDialog(this.context, info.getVersionDescription(), apkFilePath);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    int minAvailableVersion = info.getMinAvailableVersion().intValue();
                }
            });
            dialog.show();
        } else {
            AppLog.debug("not need update!");
        }
    }

    /**
     * Downloads the APK whose URL is the first argument. It returns the local path on success, an
     * empty string when there is no cache directory or the download fails, and null on
     * cancellation or when no file is left. Only a non-empty result leads to the dialog.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private String apkCacheDir;
        /**
         * Expected APK size in bytes, taken from AppVersionInfo. A cached file at least this long
         * is reused without downloading again.
         */
        private int size;

        public DownloadTask(Context context, int size) {
            this.apkCacheDir = FileUtils.getApkCacheDir(context);
            this.size = size;
        }

        @Override
        protected String doInBackground(String... urls) {
            if (this.apkCacheDir == null) {
                return "";
            }

            // The path is built from the cache directory and the URL, so the same URL maps to the
            // same file and an earlier complete download is found again.
            String apkPath = FileUtils.buildApkPath(this.apkCacheDir, urls[0]);
            File apkFile = new File(apkPath);

            AppLog.info("download, " + urls[0] + ", to:" + apkPath);
            if (apkFile.exists() && apkFile.length() >= size) {
                AppLog.debug("file already download! " + apkFile.length());
                App.getInstance().setLocalApkPath(apkPath);
                return apkPath;
            }

            // When no usable file is found, the whole cache directory is wiped first, which
            // removes partial files and other APKs. That is why the parent directory is recreated
            // just below.
            FileUtils.deleteRecursively(new File(this.apkCacheDir));

            File parentFile = apkFile.getParentFile();
            AppLog.info("download, " + parentFile.getAbsolutePath());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // The connection is wrapped by Firebase Performance so the request is measured. The
            // cast assumes an HTTP or HTTPS URL.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urls[0]).openConnection());
            connection.connect();

            // expect HTTP 200 OK, since we're not asking for a range
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLog.debug("Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                return "";
            }

            // 获取Inputstream和整个文件的大小
                input = connection.getInputStream();

                // This can be -1 when the server sends no length, and then no progress is
                // published.
                int fileLength = connection.getContentLength();

                output = new FileOutputStream(apkPath);

                byte data[] = new byte[4096];
                long downTotal = 0;
                int count;
                while ((count = input.read(data)) != -1) {

                    // Cancellation is checked once per 4096-byte chunk. A partial file left behind
                    // is shorter than size, so the next run wipes the cache and downloads again.
                    if (isCancelled()) {
                        return null;
                    }

                    downTotal += count;
                    if (fileLength > 0) {
                        // downTotal is a long, so the product does not overflow int. For example,
                        // 2,000,000 of 8,000,000 bytes gives 200,000,000 / 8,000,000 = 25 percent.
                        publishProgress((int) (downTotal * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                AppLog.debug("download error! " + e.getLocalizedMessage());
                e.printStackTrace();
                // Any failure during connect or copy deletes the cache directory, so no partial
                // APK is taken for a finished one later.
                FileUtils.deleteRecursively(new File(apkCacheDir));
            return "";
        } finally {
            // Runs on every exit from the try, including the cancellation and non-200 returns. A
            // close failure is ignored.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {

            }

            if (connection != null)
                connection.disconnect();
        }

        // Reached only after the copy loop ends normally. The path is recorded for
        // showUpdateDialog, which is where the file is checked against the expected size.
        apkFile = new File(apkPath);
        if (apkFile.exists()) {
                AppLog.debug("finish download! " + apkFile.length());
                App.getInstance().setLocalApkPath(apkPath);
            return apkPath;
        }

        return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppLog.debug("onPostExecute: " + result);

            // Both the empty-string failure result and null skip the dialog.
            if (!TextUtils.isEmpty(result)) {//下载完成
                showUpdateDialog();
            }
        }
    }

    /**
     * 检测应用更新
     */
    public void checkAppUpdate() {
        // Does nothing while a download is in progress or when no version info is known.
        final AppVersionInfo info = AppInstallChecker.getInstance(context).getAppVersionInfo();
        if (downloading || info == null) {
            return;
        }

        final boolean fromGP = info.isGpUpgrade();
        if (fromGP) {//gp升级
            AppLog.info("checkAppUpdate, from gp");
            showUpdateDialog();
        } else {//后台下载apk
            // Without a download URL nothing starts and downloading stays false, so a later call
            // can try again.
            if (!TextUtils.isEmpty(info.getDownloadUrl())) {
            AppLog.info("checkAppUpdate, downloadUrl:" + info.getDownloadUrl());
            final DownloadTask task = new DownloadTask(context, info.getSize());
            // AsyncTask.execute must be called on the main thread. The downloading flag is set on
            // that same thread, right after the task is queued.
            task.execute(new String[]{info.getDownloadUrl()});
            downloading = true;
            }
        }
    }

    /**
     * After this, showUpdateDialog logs and returns, so a download still running finishes without
     * showing a dialog.
     */
    public void release() {
        context = null;
    }
}
