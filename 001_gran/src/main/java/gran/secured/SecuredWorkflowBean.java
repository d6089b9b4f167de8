/*
 * Copies a workflow for one session. The id and task id are always copied; the name is copied only
 * when the session sees the task. canUpdate uses the ACL on that task rather than the on-sight
 * test. getWorkflowUDFs queries the workflow's UDFs sorted by their order field and wraps each one
 * for the same session, so the session is checked again for every UDF.
 */
package gran.secured;

import com.vallalio.soap.bean.WorkflowBean;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Udf;
import gran.model.Workflow;
import gran.tools.BaseWrapper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A workflow as one session sees it: its name when the session sees the workflow's task.
 */
public class SecuredWorkflowBean extends Secured {
    private String id;
    private String name;
    private String taskId;

    public SecuredWorkflowBean(Workflow w, SessionContext sc) throws GranException {
        this.id = w.getId();
        this.sc = sc;
        this.taskId = w.getTask() != null ? w.getTask().getId() : null;
        // A workflow without a task passes a null taskId here, and the name then depends on how
        // taskOnSight treats null.
        if (sc.taskOnSight(taskId)) this.name = w.getName();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTaskId() {
        return taskId;
    }

    /** the session is allowed by the ACL on the workflow's task */
    public boolean canUpdate() throws GranException {
        return sc.allowedByACL(taskId);
    }

    /** the UDFs of the workflow, by order */
    public ArrayList getWorkflowUDFs() throws GranException {
        ArrayList l = new ArrayList();
        // Binds the workflow id to the query and keeps the order in which the query returns the
        // rows; UDFs with equal order values come in whatever order the query gives them.
        for (Iterator it = AdapterManager.getInstance().getFindAdapterManager().query("from u in class gran.model.Udf where u.udfsource.workflow.id=? order by u.order", id).iterator(); it.hasNext();)
            l.add(new SecuredWorkflowUDFBean((Udf) it.next(), sc));
        return l;
    }

    public int compareTo(Object o) {
        SecuredWorkflowBean w = (SecuredWorkflowBean) o;
        return compare(id, name, w.getId(), w.getName());
    }

    /**
     * For a workflow the session does not see, name is null here, while the id and task id are
     * still sent.
     */
    public WorkflowBean getSOAP() {
        WorkflowBean bean = new WorkflowBean();
        bean.setId(id);
        bean.setName(BaseWrapper.decodeString(name));
        bean.setTaskId(taskId);
        return bean;
    }
}
