package gran.app.filter;

import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.secured.SecuredTaskBean;
import gran.secured.SecuredUDFValueBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * The tasks under a task that pass a filter.
 */
public class TaskList {
    private final SecuredTaskBean task;

    public TaskList(SecuredTaskBean task) {
        this.task = task;
    }

    /**
     * The tasks the session sees under the task, its children in order of number, each followed
     * by its own when the filter has "subtask".
     *
     * @param withUdf whether the filter's UDF values apply too
     */
    public ArrayList getTaskList2(String sessionId, FValue fv, boolean withUdf) throws GranException {
        ArrayList l = new ArrayList();
        add(l, task.getId(), SessionManager.getInstance().getSessionContext(sessionId), fv, withUdf);
        return l;
    }

    private void add(ArrayList l, String parentId, SessionContext sc, FValue fv, boolean withUdf) throws GranException {
        for (String id : TaskCacheManager.getInstance().find(parentId).getChildren()) {
            if (!sc.taskOnSight(id)) continue;
            SecuredTaskBean t = new SecuredTaskBean(id, sc);
            if (!withUdf || udfMatch(t, fv)) l.add(t);
            if (fv != null && fv.get("subtask") != null) add(l, id, sc, fv, withUdf);
        }
    }

    private static boolean udfMatch(SecuredTaskBean t, FValue fv) throws GranException {
        if (fv == null) return true;
        for (Iterator it = t.getFilterUDFValues().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object wanted = fv.get(e.getKey());
            if (wanted != null && !wanted.toString().equals(((SecuredUDFValueBean) e.getValue()).getString(t))) return false;
        }
        return true;
    }
}
