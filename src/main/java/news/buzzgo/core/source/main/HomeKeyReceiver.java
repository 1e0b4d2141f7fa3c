/*
 * Detects Home presses by listening for the close-system-dialogs broadcast and forwarding only
 * those whose "reason" extra is "homekey". One receiver at a time is kept in a static field and
 * registered on the application context. Registering again unregisters the previous receiver
 * first, so listeners never stack.
 */
package news.buzzgo.core.source.main;

import app.debug.log.AppLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

public class HomeKeyReceiver {
    private static BroadcastReceiver homeReceiver;

    public interface HomeKeyListener {
        void onHomeKey();
    }

    private static void dispatchHomeKey(@NonNull final Intent intent, final HomeKeyListener listener) {
        final String action = intent.getAction();
        // Intents are expected to carry an action. Only the close-system-dialogs action is
        // examined.
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            final String reason = intent.getStringExtra("reason");
            AppLog.verbose("homeFinish, action:" + action + ", reason:" + reason);
            // Any other reason, a missing extra, or a null listener is ignored.
            if (reason != null &&
                    reason.equals("homekey") &&
                    listener != null) {
                listener.onHomeKey();
            }
        }
    }

    public static void registerHomeKeyReceiver(@NonNull final Context context, final HomeKeyListener listener) {
        // Replaces any earlier registration, so only the newest listener receives Home presses.
        unregisterHomeKeyReceiver(context);
        homeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatchHomeKey(intent, listener);
            }
        };
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The application context is used here, and also in unregister, so both calls work on the
        // same context whatever context the caller passes.
        context.getApplicationContext().registerReceiver(homeReceiver, filter);
        AppLog.verbose("registerHomeKeyReceiver, mHomeReceiver:" + homeReceiver);
    }

    public static void unregisterHomeKeyReceiver(@NonNull final Context context) {
        AppLog.verbose("unregisterHomeKeyReceiver, mHomeReceiver:" + homeReceiver);
        // The null check turns repeated unregister calls into no-ops, and clearing the field marks
        // that nothing is registered.
        if (null != homeReceiver) {
            context.getApplicationContext().unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }
    }
}
