/*
 * Checks how App.getUserLocale follows LanguageSettings. With no setting it returns the JVM's
 * default locale, and with hi_IN set it returns "hi_IN". For xx_XX's region type it falls back to
 * the default again.
 */
package news.buzzgo.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import news.buzzgo.core.prefs.LanguageSettings;
import news.buzzgo.core.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends CoreTestBase {

    @Test
    public void theLocaleFollowsTheLanguageSetting() {
        App app = App.getInstance();
        assertEquals(Locale.getDefault().toString(), app.getUserLocale());

        LanguageSettings.getInstance().setLanguageType(AppHelper.getRegionType("hi_IN"));
        assertEquals("hi_IN", app.getUserLocale());

        LanguageSettings.getInstance().setLanguageType(AppHelper.getRegionType("xx_XX"));
        assertEquals(Locale.getDefault().toString(), app.getUserLocale());
    }
}
