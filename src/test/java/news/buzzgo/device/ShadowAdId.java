/*
 * Makes getAdvertisingIdInfo return the static id with limit-ad-tracking off. The field is shared,
 * so a test that changes it should call reset afterwards.
 */
package news.buzzgo.device;

import android.content.Context;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's advertising id (Play services), settable by a test. */
@Implements(AdvertisingIdClient.class)
public class ShadowAdId {
    public static String id = "gaid-123";

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(id, false);
    }

    public static void reset() {
        id = "gaid-123";
    }
}
