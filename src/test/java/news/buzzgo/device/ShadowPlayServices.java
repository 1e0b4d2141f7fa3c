/*
 * Makes isGooglePlayServicesAvailable return SUCCESS for any context, so code that checks for Play
 * services always goes on to use them.
 */
package news.buzzgo.device;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's Google Play services: available. */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
