/*
 * Sends a named event to Firebase Analytics after copying the caller's extras into a fresh bundle
 * and adding three fixed keys: a user_id joining device ID and account ID with three underscores,
 * a hard-coded version label, and the send time in epoch milliseconds as a string.
 */
package news.buzzgo.core.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import news.buzzgo.core.device2.DeviceIds;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.user.User;

public class AnalyticsLogger {

    /**
     * Does nothing for a null context. Keys set below override same-named keys from the caller's
     * bundle. With no signed-in account, user_id reads "<deviceId>___unknown".
     */
    public static void logAnalyticsEvent(Context context, String name, Bundle extras) {
        if (context == null) return;

        String deviceId = DeviceIds.getDeviceId(context);
        User user = UserManager.getInstance().getBaseUser();
        String accountId = (user == null || TextUtils.isEmpty(user.getAccountId())) ? "unknown" : user.getAccountId();

        Bundle bundle = new Bundle();
        if (extras != null) {
            bundle.putAll(extras);
        }
        // For device ID "d1" and account "42" this gives "d1___42".
        bundle.putString("user_id", deviceId + "___" + accountId);
        bundle.putString("version_code", "V1.0.3");
        bundle.putString("time", String.valueOf(System.currentTimeMillis()));
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
    }
}
