/*
 * Shows ShowGuideFragment as a dialog in a bare FragmentActivity and checks both ways it closes.
 * show() idles the looper so the fragment transaction commits before the dialog is read. A tap
 * stores first_content_show as false in app_prefs. The timed close is checked at 9.9 s and at 10.1
 * s after showing, on either side of 10 s.
 */
package news.buzzgo.app.page.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import news.buzzgo.core.util.PrefsUtils;

/** The guide closes on a tap or after 10 s, and either way asks not to be shown again. */
@RunWith(RobolectricTestRunner.class)
public class ShowGuideFragmentTest {

    private ShowGuideFragment show(FragmentActivity activity) {
        ShowGuideFragment guide = ShowGuideFragment.newInstance();
        guide.show(activity.getSupportFragmentManager(), "guide");
        // DialogFragment.show commits asynchronously, so without this idle getDialog() would still
        // be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.getDialog().isShowing());
        return guide;
    }

    @Test
    public void aTapOrTenSecondsCloseIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShowGuideFragment guide = show(activity);
        guide.getRootView().performClick();
        // The dismissal also runs through the looper, so the looper is idled before isAdded is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isAdded());
        assertFalse(PrefsUtils.getBoolean(activity, "app_prefs", "first_content_show", true));

        guide = show(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9_900));
        assertTrue(guide.isAdded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(guide.isAdded());
    }
}
