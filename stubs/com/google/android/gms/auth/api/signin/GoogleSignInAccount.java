// Stand-in for Google sign-in's account (play-services-auth, not used here): the signed-in
// account's identity and the server auth code that the app exchanges for a token. It takes the
// place of the class of this name in play-services-base, so that the host can hand an account
// over as a Serializable extra.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String displayName;
    private final String email;
    private final String photoUrl;
    private final String serverAuthCode;

    /**
     * A public constructor, unlike the SDK's class, whose accounts come from Play services
     * sign-in.
     */
    public GoogleSignInAccount(String id, String displayName, String email, String photoUrl, String serverAuthCode) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
