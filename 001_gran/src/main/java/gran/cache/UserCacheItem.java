package gran.cache;

import gran.exception.GranException;
import gran.model.User;

import java.util.ArrayList;

/**
 * A cached user and the users they manage.
 */
public class UserCacheItem {
    private final User user;
    ArrayList children;

    UserCacheItem(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    /** the users whose manager this user is, by name */
    public synchronized ArrayList getChildren() throws GranException {
        if (children == null)
            children = new ArrayList(TaskCacheManager.query("from u in class gran.model.User where u.manager.id=? order by u.name", user.getId()));
        return children;
    }
}
