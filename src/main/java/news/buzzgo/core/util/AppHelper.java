/*
 * Converts between stored language types and locale strings through the index of REGION_LOCALES,
 * finds the user's country, and reads installed version codes.
 */
package news.buzzgo.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;

public class AppHelper {

    /** The locales the language setting can hold; the index is the stored type, 0 follows the device. */
    static final String[] REGION_LOCALES = {"", "en_US", "en_IN", "hi_IN", "id_ID", "pt_BR"};

    /** The language type of a locale such as "en_IN"; 0 for one the app does not know. */
    public static int getRegionType(String locale) {
        // "hi_IN" gives 3. An unknown "fr_FR" or null gives -1, which max turns into 0, and ""
        // matches index 0. The index is what gets stored, so reordering the array changes what
        // saved types mean.
        int type = Arrays.asList(REGION_LOCALES).indexOf(locale);
        return Math.max(type, 0);
    }

    /** The locale of a language type; the device's locale for 0 or an unknown type. */
    public static String getRegionLocale(int type) {
        // For example, 3 gives "hi_IN", while 0 or 9 gives the device's locale string, such as
        // "en_US".
        if (type <= 0 || type >= REGION_LOCALES.length) {
            return Locale.getDefault().toString();
        }
        return REGION_LOCALES[type];
    }

    /** The SIM's country, else the network's, else the locale's, lower case as the SIM gives it ("in"). */
    public static String getUserCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country) && tm != null) {
            country = tm.getNetworkCountryIso();
        }
        // The locale's country is used when neither telephony value exists, as on a device without
        // a SIM; it can itself be "", which is then returned.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Lower-cases with a fixed locale so the result does not depend on the device language;
        // "IN" becomes "in".
        return country.toLowerCase(Locale.US);
    }

    /** The installed version code of a package, or 0 when it is not installed (AppInstallChecker's checks). */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
