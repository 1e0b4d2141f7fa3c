/*
 * Converts dp to pixels and tells long screens apart, both from the system-wide display metrics
 * rather than from any Activity's own resources.
 */
package news.buzzgo.core.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes from the device's display metrics.
 */
public class ScreenInfo {

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** True for screens at least twice as long as wide (18:9 and longer). */
    public static boolean isTallScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && longSide >= 2 * shortSide;
    }
}
