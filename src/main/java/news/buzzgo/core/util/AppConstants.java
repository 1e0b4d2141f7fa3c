/*
 * Holds the permission array for contacts access, ready to pass to a permission request.
 */
package news.buzzgo.core.util;

import android.Manifest;

public class AppConstants {

    public static final String[] contactPermissions = {Manifest.permission.READ_CONTACTS};
}
