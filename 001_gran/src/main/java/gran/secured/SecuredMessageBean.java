package gran.secured;

import gran.app.session.SessionContext;
import gran.cache.MessageCacheItem;
import gran.exception.GranException;

/**
 * A message of a task, for a session allowed by the ACL on the task.
 */
public class SecuredMessageBean extends Secured {
    private String id;
    private String taskId;

    public SecuredMessageBean(MessageCacheItem m, SessionContext sc) throws GranException {
        this.id = m.getMessage().getId();
        this.sc = sc;
        this.taskId = m.getMessage().getTask().getId();
    }

    public String getId() {
        return id;
    }

    public boolean canUpdate() throws GranException {
        return sc.allowedByACL(taskId);
    }

    public int compareTo(Object o) {
        return compare(id, null, ((SecuredMessageBean) o).getId(), null);
    }
}
