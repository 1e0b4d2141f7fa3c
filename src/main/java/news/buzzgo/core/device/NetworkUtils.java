/*
 * Reports the type of the active network via ConnectivityManager, using -1 for no usable network
 * or a missing permission.
 */
package news.buzzgo.core.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** The active network's ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE, ...), or -1 for none. */
    public static int getNetworkType(Context context) {
        try {
            // A SecurityException is thrown when the app lacks network-state permission, and it is
            // mapped to -1 below.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            // A network that exists but is not connected also gives -1.
            return info != null && info.isConnected() ? info.getType() : -1;
        } catch (SecurityException e) {
            return -1;
        }
    }
}
