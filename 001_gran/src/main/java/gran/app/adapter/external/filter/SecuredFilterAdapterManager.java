package gran.app.adapter.external.filter;

import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.find.FindAdapterManager;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.TaskCacheManager;
import gran.exception.AccessDeniedException;
import gran.exception.GranException;
import gran.secured.SecuredFilterBean;

import java.util.HashMap;
import java.util.List;

import net.sf.hibernate.id.UUIDHexGenerator;

/**
 * The saved task filters, as a session sees them, and the filter each user has chosen on a task
 * (gr_currentfilter). A choice on a task holds for the tasks below it that have none of their own.
 */
public class SecuredFilterAdapterManager {

    /** the filter, whose getFValue gives its stored values */
    public SecuredFilterBean getFValue(String sessionId, String filterId) throws GranException {
        SessionManager.getInstance().check(getClass(), "getFValue", sessionId, "filterId", filterId);
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findFilterById(sessionId, filterId);
    }

    /** the filter the user has chosen on the task or, failing that, on the nearest task above it; null when none */
    public String getCurrentFilterId(String sessionId, String taskId, String userId) throws GranException {
        SessionManager.getInstance().check(getClass(), "getCurrentFilterId", sessionId, "taskId", taskId, "userId", userId);
        HashMap<Object, Object> chosen = new HashMap<Object, Object>();
        for (Object[] row : AdapterManager.getInstance().getFindAdapterManager().rows("select currentfilter_task, currentfilter_filter from gr_currentfilter where currentfilter_user=?", userId))
            chosen.put(row[0], row[1]);
        List<String> chain = TaskCacheManager.getInstance().find(taskId).getTaskIdChain(null);
        for (int i = chain.size() - 1; i >= 0; i--)
            if (chosen.containsKey(chain.get(i))) return (String) chosen.get(chain.get(i));
        return null;
    }

    /** the user, the session's own or one it manages, chooses the filter on the task; a null filterId takes the choice back */
    public void setCurrentFilter(String sessionId, String taskId, String userId, String filterId) throws GranException {
        SessionContext sc = SessionManager.getInstance().check(getClass(), "setCurrentFilter", sessionId, "taskId", taskId, "userId", userId);
        if (!sc.allowedByUser(userId)) throw new AccessDeniedException(getClass(), "setCurrentFilter", sc);
        AdapterManager.getInstance().getFindAdapterManager().change(sess -> {
            FindAdapterManager.update(sess, "delete from gr_currentfilter where currentfilter_task=? and currentfilter_user=?", taskId, userId);
            if (filterId != null)
                FindAdapterManager.update(sess, "insert into gr_currentfilter (currentfilter_id, currentfilter_task, currentfilter_user, currentfilter_filter) values (?, ?, ?, ?)",
                        (String) new UUIDHexGenerator().generate(null, null), taskId, userId, filterId);
        });
    }
}
