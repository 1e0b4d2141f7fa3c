/*
 * Static helpers that read or write one boolean, string or long under a key in a private
 * SharedPreferences file named by the caller. Every call looks the file up again, so the helpers
 * keep no state of their own beyond the file itself.
 */
package news.buzzgo.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in a named SharedPreferences file.
 */
public class PrefsUtils {

    /**
     * MODE_PRIVATE keeps the file to this app, and the same name always gives the same file.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // apply() returns before the value reaches disk, but a read right after it already sees
        // the new value. The same holds for the other put methods.
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long defValue) {
        return prefs(context, file).getLong(key, defValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }
}
