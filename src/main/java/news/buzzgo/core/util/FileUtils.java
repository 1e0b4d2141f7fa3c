/*
 * Makes named folders under the app's cache dir for shared media and downloaded APKs, builds APK
 * paths, and copies files and raw resources through one buffered loop. It also reports the user
 * agent, OS version and model for requests.
 */
package news.buzzgo.core.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import app.debug.log.AppLog;

/**
 * Cache folders (under the app's cache dir, which the FileProvider shares), file copies and the
 * device facts sent with requests.
 */
public class FileUtils {

    private static String cacheSubDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // An existing entry is reused as is. The result is null only when the entry is missing and
        // mkdirs fails, so callers must check for null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /** Where shared media are cached; null when it cannot be made. */
    public static String getShareCacheDir(Context context) {
        return cacheSubDir(context, "share");
    }

    /** Where downloaded update APKs are kept; null when it cannot be made. */
    public static String getApkCacheDir(Context context) {
        return cacheSubDir(context, "apk");
    }

    /** The APK's path in dir, named after the last path segment of its URL. */
    public static String buildApkPath(String dir, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "update.apk";
        }
        return dir + File.separator + name;
    }

    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file, which ends the recursion. Children go first
        // because File.delete fails on a non-empty directory; delete results are not checked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static boolean isVideoFile(String path) {
        // Compares the lower-cased name, so "CLIP.MP4" counts; only the extension is looked at,
        // not the content.
        String lower = path.toLowerCase(Locale.US);
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".webm")
                || lower.endsWith(".mkv") || lower.endsWith(".mov");
    }

    public static void copyFile(String src, String dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            copy(in, dst);
        }
    }

    private static void copy(InputStream in, String dst) throws IOException {
        try (OutputStream out = new FileOutputStream(dst)) {
            // Copies in 8 KB chunks until read returns -1. dst is created or truncated, and
            // try-with-resources closes it even when a read or write throws.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    /** Copies a raw resource to dst; a failure is logged and leaves no file behind. */
    public static void copyRawResource(Context context, int resId, String dst) {
        // Catches any exception, including an unknown resource id, so nothing reaches the caller;
        // the delete removes a half-written dst.
        try (InputStream in = context.getResources().openRawResource(resId)) {
            copy(in, dst);
        } catch (Exception e) {
            AppLog.warn("copyRawResource " + resId + " failed: " + e);
            new File(dst).delete();
        }
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            // Used only when the system property is empty; it builds a string in the system's
            // user-agent form from the release, model and build id.
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + " Build/" + Build.ID + ")";
        }
        return agent;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
