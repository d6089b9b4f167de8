package gran.cache;

import gran.exception.GranException;
import gran.model.User;

import java.util.HashMap;

/**
 * Read-through cache of the users. find reads a user on first use and keeps them; the adapters
 * call the invalidate* method that matches each change after they commit it.
 */
public class UserCacheManager {
    private static UserCacheManager instance;

    private final HashMap<String, UserCacheItem> items = new HashMap<String, UserCacheItem>();
    /** false when the servers of a cluster share the database: then nothing is kept */
    private boolean keep = true;

    public static synchronized UserCacheManager getInstance() {
        if (instance == null) instance = new UserCacheManager();
        return instance;
    }

    public synchronized UserCacheItem find(String userId) throws GranException {
        UserCacheItem item = items.get(userId);
        if (item == null) {
            item = new UserCacheItem((User) TaskCacheManager.load(User.class, userId));
            if (keep) items.put(userId, item);
        }
        return item;
    }

    /** users were changed in ways that touch others, e.g. a manager or email type */
    public synchronized void invalidate() {
        items.clear();
    }

    /** the user was changed */
    public synchronized void invalidateUser(String userId) {
        items.remove(userId);
    }

    /**
     * The user was made, changed, moved or deleted: the user and every manager above them, whose
     * lists of users change, are read again.
     */
    public synchronized void invalidateUserAndParents(String userId) {
        UserCacheItem item = items.remove(userId);
        for (User u = item != null ? item.getUser().getManager() : null; u != null; u = u.getManager())
            items.remove(u.getId());
        if (item == null) for (UserCacheItem i : items.values()) i.children = null;
    }

    /** the UDFs of the user changed: they apply to the users below too */
    public synchronized void invalidateUDFWhenChange(String userId) {
        items.clear();
    }

    /** a UDF value of the user changed */
    public synchronized void invalidateUDFValue(String userId) {
        items.remove(userId);
    }

    public synchronized void setKeep(boolean keep) {
        this.keep = keep;
        items.clear();
    }
}
