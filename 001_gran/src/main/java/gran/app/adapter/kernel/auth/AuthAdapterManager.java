package gran.app.adapter.kernel.auth;

import gran.app.adapter.AdapterManager;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.User;
import gran.tools.MD5;

/**
 * Passwords. A user's password is stored as the MD5 digest of its text (gr_user.user_password).
 */
public class AuthAdapterManager {

    /** the password's digest is the one stored for the user */
    public boolean authorize(User user, String password) {
        return password != null && MD5.encode(password).equals(user.getPassword());
    }

    /** stores the digest of the new password for the user */
    public void changePassword(User user, String password) throws GranException {
        AdapterManager.getInstance().getFindAdapterManager().change(sess -> ((User) sess.load(User.class, user.getId())).setPassword(MD5.encode(password)));
        UserCacheManager.getInstance().invalidateUser(user.getId());
    }
}
