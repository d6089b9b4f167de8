/*
 * Before each detail row of a task list report, refills the shared MessagesCollection variable
 * from the task cache for the row's task_id, checked against the session named by the sessionid
 * parameter. The same list object is reused from row to row, so each row empties and refills it.
 */
package gran.app.report.listrep;

import dori.jasper.engine.JRDefaultScriptlet;
import dori.jasper.engine.JRScriptletException;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.Action;
import gran.cache.MessageCacheItem;
import gran.cache.TaskCacheManager;
import gran.model.Message;
import gran.tools.formatter.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Scriptlet that fills the messages collection for each task row: one map per message, oldest
 * first, when the session may view the task's messages. The messages sub-report shows the maps;
 * it formats the hours and the budget itself, with the msgHoursFormat parameter.
 */
public class MessagesScriptlet extends JRDefaultScriptlet {

    public void beforeDetailEval() throws JRScriptletException {
        ArrayList messages = (ArrayList) getVariableValue("MessagesCollection");
        // Clearing before the permission check means a task whose messages may not be viewed shows
        // an empty list, not the previous row's messages.
        messages.clear();
        try {
            SessionContext sc = SessionManager.getInstance().getSessionContext((String) getParameterValue("sessionid"));
            String taskId = (String) getFieldValue("task_id");
            if (!sc.canAction(Action.viewMessage, taskId))
                return;
            // Times and deadlines go through a formatter built from the session user's timezone
            // and locale.
            DateFormatter dateFormatter = new DateFormatter(sc.getTimezone(), sc.getLocale());
            for (Iterator it = TaskCacheManager.getInstance().find(taskId).getMessages().iterator(); it.hasNext();) {
                Message m = ((MessageCacheItem) it.next()).getMessage();
                HashMap row = new HashMap();
                // A missing linked entry becomes an empty string, while hrs and budget go in
                // unformatted and may be null.
                row.put("submitter", m.getSubmitter() != null ? m.getSubmitter().getName() : "");
                row.put("time", dateFormatter.parse(m.getTime()));
                // When the message has long text attached, it replaces the short description.
                row.put("description", m.getLongtext() != null ?
                    AdapterManager.getInstance().getLongtextAdapterManager().getLongtext(m.getLongtext().getId()) : m.getDescription());
                row.put("type", m.getMstatus() != null ? m.getMstatus().getName() : "");
                row.put("handler", m.getHandler() != null ? m.getHandler().getName() : "");
                row.put("resolution", m.getResolution() != null ? m.getResolution().getName() : "");
                row.put("hrs", m.getHrs());
                row.put("priority", m.getPriority() != null ? m.getPriority().getName() : "");
                row.put("deadline", dateFormatter.parse(m.getDeadline()));
                row.put("budget", m.getBudget());
                messages.add(row);
            }
        } catch (Exception e) {
            // An unknown session id gives a null context, and the failure from using it is wrapped
            // here like any other, which stops the fill.
            throw new JRScriptletException(e);
        }
    }
}
