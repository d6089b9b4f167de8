package gran.app.adapter.kernel.user;

import gran.app.adapter.AdapterManager;
import gran.cache.UserCacheItem;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.User;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Users in the manager tree, without a session.
 */
public class UserAdapterManager {

    /**
     * The users from stopId down the manager tree to userId, as UserCacheItem, stopId first. With
     * a null stopId the chain starts at the root; when stopId is not userId or one of its
     * managers, the answer is null. A null userId gives an empty chain.
     */
    public LinkedList getUserChain(String stopId, String userId) throws GranException {
        LinkedList chain = new LinkedList();
        for (String id = userId; id != null; ) {
            UserCacheItem u = UserCacheManager.getInstance().find(id);
            chain.addFirst(u);
            if (id.equals(stopId)) return chain;
            id = u.getUser().getManager() != null ? u.getUser().getManager().getId() : null;
        }
        return stopId == null ? chain : null;
    }

    /** the ids of getUserChain, or null where it is null */
    public List getUserIdChain(String stopId, String userId) throws GranException {
        LinkedList chain = getUserChain(stopId, userId);
        if (chain == null) return null;
        LinkedList ids = new LinkedList();
        for (Iterator it = chain.iterator(); it.hasNext();) ids.add(((UserCacheItem) it.next()).getUser().getId());
        return ids;
    }

    /** the user's active flag is 1 */
    public boolean getActive(String userId) throws GranException {
        Integer active = UserCacheManager.getInstance().find(userId).getUser().getActive();
        return active != null && active.intValue() == 1;
    }

    /** stores how many users may be below the user; null or 0 sets no limit of its own */
    public void setMaximumChildrenAllowed(String userId, Integer count) throws GranException {
        AdapterManager.getInstance().getFindAdapterManager().change(sess -> ((User) sess.load(User.class, userId)).setChildAllowed(count));
        UserCacheManager.getInstance().invalidateUser(userId);
    }
}
