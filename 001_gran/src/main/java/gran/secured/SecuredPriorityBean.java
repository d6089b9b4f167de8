/*
 * Copies a priority for one session. The id is always copied; name, description, order, default
 * flag and workflow id are copied only when the session sees the task of the priority's workflow.
 * Otherwise they stay null or false, so canUpdate returns false through the null workflow id. The
 * SOAP bean then carries the id beside fields the session was not given.
 */
package gran.secured;

import com.vallalio.soap.bean.PriorityBean;

import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Priority;
import gran.tools.BaseWrapper;

/**
 * A priority as one session sees it: filled when the session sees the workflow's task.
 */
public class SecuredPriorityBean extends Secured {
    private String id;
    private String name;
    private String description;
    private Integer order;
    private boolean isDefault;
    private String workflowId;

    public SecuredPriorityBean(Priority p, SessionContext sc) throws GranException {
        this.id = p.getId();
        this.sc = sc;
        // Walks from the priority to its workflow and then to the task without null checks, so
        // every priority given here needs a workflow with a task.
        if (sc.taskOnSight(p.getWorkflow().getTask().getId())) {
            this.name = p.getName();
            this.description = p.getDescription();
            this.order = p.getOrder();
            this.isDefault = p.isDefault();
            this.workflowId = p.getWorkflow().getId();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns false while workflowId is null; otherwise it uses the canUpdate of the session's own
     * bean for that workflow.
     */
    public boolean canUpdate() throws GranException {
        return canUpdateWorkflow(workflowId);
    }

    public int compareTo(Object o) {
        SecuredPriorityBean p = (SecuredPriorityBean) o;
        return compare(id, name, p.getId(), p.getName());
    }

    public PriorityBean getSOAP() {
        PriorityBean bean = new PriorityBean();
        bean.setId(id);
        bean.setName(BaseWrapper.decodeString(name));
        bean.setDescription(BaseWrapper.decodeString(description));
        bean.setOrder(order);
        bean.setDefault(isDefault);
        bean.setWorkflowId(workflowId);
        return bean;
    }
}
