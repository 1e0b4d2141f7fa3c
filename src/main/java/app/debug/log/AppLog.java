/*
 * Static helpers that send each message to android.util.Log at the matching level, always under
 * one fixed tag.
 */
package app.debug.log;

import android.util.Log;

/** The app's one logger: each level onto android.util.Log under one tag. */
public final class AppLog {
    private static final String TAG = "BuzzGo";

    private AppLog() {
    }

    public static void verbose(String msg) {
        // String.valueOf turns a null message into the text "null", so a null msg is still logged
        // and does not throw.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
