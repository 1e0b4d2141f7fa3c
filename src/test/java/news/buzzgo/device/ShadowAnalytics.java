/*
 * Records every logEvent call in two static lists kept in step, with the name and bundle at the
 * same index. The lists are shared by all instances, and reset empties both.
 */
package news.buzzgo.device;

import android.os.Bundle;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's measurement service behind Firebase Analytics: keeps the logged events. */
@Implements(FirebaseAnalytics.class)
public class ShadowAnalytics {
    public static final List<String> names = new ArrayList<>();
    public static final List<Bundle> params = new ArrayList<>();

    @Implementation
    protected void logEvent(String name, Bundle bundle) {
        names.add(name);
        params.add(bundle);
    }

    public static void reset() {
        names.clear();
        params.clear();
    }
}
