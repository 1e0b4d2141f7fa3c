/*
 * Listener contract through which social login, logout and user-update results reach registered
 * observers.
 */
package news.buzzgo.core.share;

import news.buzzgo.core.social.entities.SocialError;
import news.buzzgo.core.user.User;

public interface SocialCallback {

    void onSocialSuccess(User profile);

    void onSocialError(SocialError socialError);

    void onUpdateBaseUser(User baseUser);
}
