/*
 * Reads and writes the stored language type through AppInfoPrefs on every call. The singleton
 * holds no copy, so a value set anywhere is seen at once.
 */
package news.buzzgo.core.prefs;

import news.buzzgo.core.App;

/**
 * The app's language type (see AppHelper.getRegionType), kept in AppInfoPrefs; 0 follows the
 * device.
 */
public class LanguageSettings {

    private static final String KEY_LANGUAGE_TYPE = "language_type";
    private static LanguageSettings instance;

    public static synchronized LanguageSettings getInstance() {
        if (instance == null) {
            instance = new LanguageSettings();
        }
        return instance;
    }

    public int getLanguageType() {
        return AppInfoPrefs.getInstance(App.getInstance()).getInt(KEY_LANGUAGE_TYPE, 0);
    }

    public void setLanguageType(int languageType) {
        AppInfoPrefs.getInstance(App.getInstance()).putInt(KEY_LANGUAGE_TYPE, languageType);
    }
}
