package gran.app.filter;

import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.Action;
import gran.exception.GranException;
import gran.secured.SecuredTaskBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The messages of a task that pass a filter.
 */
public class MessageList {
    private final SecuredTaskBean task;

    public MessageList(SecuredTaskBean task) {
        this.task = task;
    }

    /**
     * The messages of the task, oldest first, then, when the filter has "subtask", those of the
     * tasks under it that pass the filter; only of tasks where the session may view messages.
     */
    public ArrayList getMessageList(String sessionId, FValue fv) throws GranException {
        SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
        ArrayList l = new ArrayList();
        ArrayList tasks = new ArrayList();
        tasks.add(task);
        if (fv != null && fv.get("subtask") != null) tasks.addAll(new TaskList(task).getTaskList2(sessionId, fv, true));
        for (Iterator it = tasks.iterator(); it.hasNext();) {
            SecuredTaskBean t = (SecuredTaskBean) it.next();
            if (sc.canAction(Action.viewMessage, t.getId())) l.addAll(t.getMessages());
        }
        return l;
    }
}
