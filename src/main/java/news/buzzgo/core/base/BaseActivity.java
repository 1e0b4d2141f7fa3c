/*
 * A base activity that lets any subclass log entry into the app under its own canonical class
 * name, through the AppInstallChecker tied to this activity.
 */
package news.buzzgo.core.base;

import androidx.fragment.app.FragmentActivity;

import news.buzzgo.core.device.AppInstallChecker;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends FragmentActivity {

    /** Logs entering the app (at most every 2 h unless forced). */
    public void traceEnterApp(boolean force) {
        // getClass() is the concrete subclass. An anonymous subclass has no canonical name, so
        // null is passed in that case.
        AppInstallChecker.getInstance(this).logEnterApp(getClass().getCanonicalName(), force);
    }
}
