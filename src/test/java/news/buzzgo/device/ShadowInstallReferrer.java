package news.buzzgo.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Play Store's install referrer service: connects on the main looper, as the real binding
 * does, and answers the referrer a test set (organic by default).
 */
@Implements(className = "com.android.installreferrer.api.InstallReferrerClientImpl")
public class ShadowInstallReferrer {
    public static final String ORGANIC = "utm_source=google-play&utm_medium=organic";
    public static String referrer = ORGANIC;
    public static long clickSeconds = 1700000000L;
    public static long installSeconds = 1700000100L;
    public static int connections;

    private boolean ready;

    @Implementation
    protected void startConnection(InstallReferrerStateListener listener) {
        connections++;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK);
        });
    }

    @Implementation
    protected boolean isReady() {
        return ready;
    }

    @Implementation
    protected void endConnection() {
        ready = false;
    }

    @Implementation
    protected ReferrerDetails getInstallReferrer() {
        Bundle bundle = new Bundle();
        bundle.putString("install_referrer", referrer);
        bundle.putLong("referrer_click_timestamp_seconds", clickSeconds);
        bundle.putLong("install_begin_timestamp_seconds", installSeconds);
        bundle.putBoolean("google_play_instant", false);
        return new ReferrerDetails(bundle);
    }

    public static void reset() {
        referrer = ORGANIC;
        clickSeconds = 1700000000L;
        installSeconds = 1700000100L;
        connections = 0;
    }
}
