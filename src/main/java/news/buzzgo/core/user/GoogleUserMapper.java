/*
 * Builds a new User from a Google sign-in account by copying display name, id, server auth code,
 * email and photo URL, and sets account type code 2.
 */
package news.buzzgo.core.user;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleUserMapper {

    public static User fromGoogleAccount(GoogleSignInAccount account) {

        User user = new User();
        user.setNickName        (account.getDisplayName());
        user.setSocialId        (account.getId());
        user.setAccountTypeCode (2);
        user.setServerAuthCode  (account.getServerAuthCode());

        // When the account has no photo, photoUrl keeps the User default of an empty string.
        if(account.getPhotoUrl() != null) {
            String photoUrl= String.valueOf(account.getPhotoUrl());
            user.setPhotoUrl(photoUrl);
        }

        user.setEmail           (account.getEmail());

        return user;
    }

}
