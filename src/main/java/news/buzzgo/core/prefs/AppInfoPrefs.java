/*
 * Process-wide holder of the "app_info_lang" SharedPreferences file, offering int reads and
 * background-written int writes.
 */
package news.buzzgo.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * note: app 基本信息配置
 */
public class AppInfoPrefs {

    private SharedPreferences prefs;
    private static AppInfoPrefs instance;

    public static AppInfoPrefs getInstance(Context context) {
        // Lazy and unsynchronized, so only the first context passed is used.
        if (instance == null) {
            instance = new AppInfoPrefs(context);
        }
        return instance;
    }

    private AppInfoPrefs(Context context) {
        prefs = context.getSharedPreferences("app_info_lang", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // apply updates memory at once and writes to disk later, so getInt sees the value
        // immediately.
        editor.apply();
    }
}
