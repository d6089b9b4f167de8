package gran.app.adapter.external.task;

import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.secured.SecuredTaskBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks as a session sees them.
 */
public class SecuredTaskAdapterManager {

    /**
     * The tasks from startTaskId (the root when null) down to stopTaskId, both included; empty
     * when startTaskId is not stopTaskId or above it.
     */
    public List<SecuredTaskBean> getTaskChain(String sessionId, String startTaskId, String stopTaskId) throws GranException {
        SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
        ArrayList<SecuredTaskBean> l = new ArrayList<SecuredTaskBean>();
        List<String> ids = TaskCacheManager.getInstance().find(stopTaskId).getTaskIdChain(startTaskId);
        if (ids != null)
            for (String id : ids) l.add(new SecuredTaskBean(id, sc));
        return l;
    }
}
