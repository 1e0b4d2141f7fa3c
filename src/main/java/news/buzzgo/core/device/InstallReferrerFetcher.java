/*
 * Connects to the Play Store install referrer service once per fetch call and passes the referrer
 * string and its click and install-begin timestamps to AppInstallChecker. All work happens in the
 * listener, so fetch returns before anything is saved.
 */
package news.buzzgo.core.device;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import app.debug.log.AppLog;

/** Asks the Play Store for the install referrer and hands it to AppInstallChecker. */
public class InstallReferrerFetcher {

    public static void fetch(Context context) {
        // Uses the application context, so the pending callback holds no activity.
        final Context app = context.getApplicationContext();
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(app).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                AppLog.info("InstallReferrer setup: " + responseCode);
                // Any other code, such as service unavailable or feature not supported, saves
                // nothing and only logs the code.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = client.getInstallReferrer();
                        AppInstallChecker.getInstance(app).saveReferrerInfo(details.getInstallReferrer(),
                                details.getReferrerClickTimestampSeconds(),
                                details.getInstallBeginTimestampSeconds(),
                                details.getGooglePlayInstantParam());
                    } catch (Exception e) {
                        AppLog.error("InstallReferrer error: " + e);
                    }
                }
                // The connection is ended after every setup outcome, so each fetch opens and
                // closes exactly one connection.
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Nothing retries here; getting the referrer after a disconnect needs another
                // fetch call.
                AppLog.info("InstallReferrer disconnected");
            }
        });
    }
}
