// Stand-in for Google sign-in (play-services-auth, not used here): the Intent that starts a sign-in
// and the reading of its answer. The sign-in screen is the host's part: it answers with an Intent
// carrying EXTRA_ACCOUNT (a GoogleSignInAccount) or EXTRA_STATUS (a failure's status code).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS = "googleSignInStatus";
    /** The status of a sign-in the user left without an answer. */
    public static final int SIGN_IN_CANCELLED = 12501;

    /** A sign-in that asks for a server auth code for serverClientId. */
    public static Intent getSignInIntent(Context context, String serverClientId) {
        // Google's sign-in gets its Intent from a GoogleSignInClient; this bare action Intent,
        // aimed at the Play services package, carries only the server client id.
        return new Intent(ACTION_SIGN_IN)
                .setPackage("com.google.android.gms")
                .putExtra(EXTRA_SERVER_CLIENT_ID, serverClientId);
    }

    public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(new Status(SIGN_IN_CANCELLED), null);
        }
        GoogleSignInAccount account = (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account != null) {
            return new GoogleSignInResult(new Status(0), account);
        }
        return new GoogleSignInResult(new Status(data.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED)), null);
    }
}
