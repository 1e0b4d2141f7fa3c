/*
 * Replaces the install referrer client's implementation, matched by class name, so that
 * startConnection and getInstallReferrer never reach the Play Store. getInstallReferrer wraps a
 * bundle of the static referrer and two fixed timestamps in ReferrerDetails.
 */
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
 * does, and answers the referrer a test set (organic by default), clicked at 1700000000 s and
 * installed 100 s later.
 */
@Implements(className = "com.android.installreferrer.api.InstallReferrerClientImpl")
public class ShadowInstallReferrer {
    public static String referrer;

    @Implementation
    protected void startConnection(InstallReferrerStateListener listener) {
        // Posted rather than called, so the listener hears OK only after startConnection returns
        // and a test idles the main looper.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK));
    }

    @Implementation
    protected ReferrerDetails getInstallReferrer() {
        Bundle bundle = new Bundle();
        bundle.putString("install_referrer", referrer);
        bundle.putLong("referrer_click_timestamp_seconds", 1700000000L);
        bundle.putLong("install_begin_timestamp_seconds", 1700000100L);
        return new ReferrerDetails(bundle);
    }

    public static void reset() {
        referrer = "utm_source=google-play&utm_medium=organic";
    }

    static {
        reset();
    }
}
