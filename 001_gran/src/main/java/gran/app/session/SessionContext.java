package gran.app.session;

import gran.app.adapter.AdapterManager;
import gran.cache.Action;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.Acl;
import gran.model.User;
import gran.secured.SecuredUserBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A logged-in user's session and what it may do.
 * <ul>
 * <li>Tasks: an ACL row (gr_acl: task, user, role, override) gives its user the role on its task
 * and on every task below it; a row with override set replaces the roles the user holds through
 * the task's ancestors (TaskCacheItem.getAllowedPrstatuses). The session is allowed by the ACL on
 * a task where its user holds a role; it sees a task it is allowed on, or one above such a task
 * (names only, on the path down to it).</li>
 * <li>Actions: a role holds a set of actions, stored in gr_rolestatus by Action name. An action
 * on a task is allowed when one of the user's roles on the task holds it; an action without a
 * task is checked against the user's own role (gr_user.user_prstatus).</li>
 * <li>Users: a user manages themselves and the users below them in the manager tree
 * (allowedByUser), and sees those and the managers above them (userOnSight).</li>
 * </ul>
 */
public class SessionContext {
    private final String id;
    private final String userId;
    /** the actions of each role, read once a session */
    private final HashMap<String, Set<String>> actions = new HashMap<String, Set<String>>();

    SessionContext(String id, String userId) {
        this.id = id;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public SecuredUserBean getUser() throws GranException {
        return new SecuredUserBean(userId, this);
    }

    private User user() throws GranException {
        return UserCacheManager.getInstance().find(userId).getUser();
    }

    public String getLocale() throws GranException {
        return user().getLocale();
    }

    public String getTimezone() throws GranException {
        return user().getTimezone();
    }

    /** whether the user's own role holds the action */
    public boolean canAction(Action action) throws GranException {
        return user().getPrstatus() != null && roleActions(user().getPrstatus().getId()).contains(action.name());
    }

    /** whether a role the user holds on the task holds the action */
    public boolean canAction(Action action, String taskId) throws GranException {
        if (taskId == null) return false;
        for (String role : TaskCacheManager.getInstance().find(taskId).getAllowedPrstatuses(userId))
            if (roleActions(role).contains(action.name())) return true;
        return false;
    }

    public boolean allowedByACL(String taskId) throws GranException {
        return taskId != null && TaskCacheManager.getInstance().find(taskId).hasAccess(userId);
    }

    public boolean taskOnSight(String taskId) throws GranException {
        if (taskId == null) return false;
        if (allowedByACL(taskId)) return true;
        for (Iterator it = TaskCacheManager.getInstance().getAcl().iterator(); it.hasNext();) {
            Acl a = (Acl) it.next();
            if (a.getUser().getId().equals(userId)) {
                TaskCacheItem t = TaskCacheManager.getInstance().find(a.getTask().getId());
                if (t.getTaskIdChain(taskId) != null && t.hasAccess(userId)) return true;
            }
        }
        return false;
    }

    /** whether the user is the session's user or below them in the manager tree */
    public boolean allowedByUser(String userId) throws GranException {
        for (User u = userId != null ? UserCacheManager.getInstance().find(userId).getUser() : null; u != null; u = u.getManager())
            if (u.getId().equals(this.userId)) return true;
        return false;
    }

    /** whether the user is one the session manages or one of its user's managers */
    public boolean userOnSight(String userId) throws GranException {
        if (allowedByUser(userId)) return true;
        for (User u = user().getManager(); u != null; u = u.getManager())
            if (u.getId().equals(userId)) return true;
        return false;
    }

    private synchronized Set<String> roleActions(String prstatusId) throws GranException {
        Set<String> s = actions.get(prstatusId);
        if (s == null) {
            s = new HashSet<String>();
            for (Object[] row : AdapterManager.getInstance().getFindAdapterManager().rows("select rolestatus_role from gr_rolestatus where rolestatus_prstatus=?", prstatusId))
                s.add((String) row[0]);
            actions.put(prstatusId, s);
        }
        return s;
    }
}
