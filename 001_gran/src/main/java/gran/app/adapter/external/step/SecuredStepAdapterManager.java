package gran.app.adapter.external.step;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.MprstatusCacheManager;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.exception.AccessDeniedException;
import gran.exception.GranException;
import gran.exception.InvalidParameterException;
import gran.model.Resolution;
import gran.model.Status;
import gran.model.Task;
import gran.model.Transition;
import gran.model.User;
import gran.secured.SecuredUserBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Moves tasks along their workflow: a message of a type takes its task over the type's transition
 * from the task's status. The rights roles hold on a message type (gr_mprstatus) say who may
 * process it on a task and who is mailed about it: A and M on every task where the user holds the
 * role; PROCESS_HANDLER and MAIL_HANDLER where the user handles the task, PROCESS_SUBMITTER and
 * MAIL_SUBMITTER where they submitted it, PROCESS_SH and MAIL_SH where either.
 */
public class SecuredStepAdapterManager {

    /** whether a role the user holds on the task gives them the right (A or M) on the message type */
    private static boolean holds(String right, String mstatusId, String taskId, String userId) throws GranException {
        TaskCacheItem item = TaskCacheManager.getInstance().find(taskId);
        Task task = item.getTask();
        boolean handler = task.getHandler() != null && task.getHandler().getId().equals(userId);
        boolean submitter = task.getSubmitter() != null && task.getSubmitter().getId().equals(userId);
        String family = right.equals("A") ? "PROCESS" : "MAIL";
        for (String role : item.getAllowedPrstatuses(userId)) {
            Set<String> t = MprstatusCacheManager.getInstance().getTypes(mstatusId, role);
            if (t.contains(right) || handler && t.contains(family + "_HANDLER") || submitter && t.contains(family + "_SUBMITTER")
                    || (handler || submitter) && t.contains(family + "_SH")) return true;
        }
        return false;
    }

    /**
     * The user processes a message of the type on the task: the task takes the status the type's
     * transition leads to from its own, and the handler and resolution when they are given. A
     * finish status closes the task, another opens it again.
     */
    public void step(String sessionId, String mstatusId, String taskId, String userId, String handlerId, String resolutionId) throws GranException {
        SessionContext sc = SessionManager.getInstance().check(getClass(), "step", sessionId, "mstatusId", mstatusId, "taskId", taskId, "userId", userId);
        if (!holds("A", mstatusId, taskId, userId)) throw new AccessDeniedException(getClass(), "step", sc);
        Status from = TaskCacheManager.getInstance().find(taskId).getTask().getStatus();
        Status to = null;
        for (Iterator it = AdapterManager.getInstance().getFindAdapterManager().query("from t in class gran.model.Transition where t.mstatus.id=?", mstatusId).iterator(); it.hasNext();) {
            Transition t = (Transition) it.next();
            if (from != null && t.getStart().getId().equals(from.getId())) to = t.getFinish();
        }
        if (to == null) throw new InvalidParameterException(getClass(), "step", "mstatusId", sc);
        Status status = to;
        AdapterManager.getInstance().getFindAdapterManager().change(sess -> {
            Task t = (Task) sess.load(Task.class, taskId);
            Timestamp now = new Timestamp(System.currentTimeMillis());
            t.setStatus(status);
            if (handlerId != null && handlerId.length() > 0) t.setHandler((User) sess.load(User.class, handlerId));
            if (resolutionId != null) t.setResolution((Resolution) sess.load(Resolution.class, resolutionId));
            t.setClosedate(status.isFinish() ? (t.getClosedate() != null ? t.getClosedate() : now) : null);
            t.setUpdatedate(now);
        });
        TaskCacheManager.getInstance().invalidateWhenUpdate(taskId);
    }

    /** the users with access to the task who are mailed about messages of the type on it */
    public ArrayList<SecuredUserBean> getAllowedMsgRecepientList(String sessionId, String taskId, String mstatusId) throws GranException {
        SessionContext sc = SessionManager.getInstance().check(getClass(), "getAllowedMsgRecepientList", sessionId, "taskId", taskId, "mstatusId", mstatusId);
        ArrayList<SecuredUserBean> l = new ArrayList<SecuredUserBean>();
        for (Iterator it = TaskCacheManager.getInstance().find(taskId).getAllowedUsers().iterator(); it.hasNext();) {
            String userId = (String) it.next();
            if (holds("M", mstatusId, taskId, userId)) l.add(new SecuredUserBean(userId, sc));
        }
        return l;
    }
}
