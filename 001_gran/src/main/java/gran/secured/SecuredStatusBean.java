/*
 * Wraps one Status record for a session, copying name, color and the start and finish flags only
 * when the session's taskOnSight check passes for the task behind the status's workflow. Getters
 * and getSOAP hand out those copies, decoding only the name, and the workflow and its update right
 * are fetched through the secured find adapter on each call, keyed by the session's id.
 */
package gran.secured;

import com.vallalio.soap.bean.StatusBean;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Status;
import gran.tools.BaseWrapper;

public class SecuredStatusBean extends Secured implements Comparable {
    private String id;
    private String color;
    private String name;
    private String workflowId;
    private boolean isStart;
    private boolean isFinish;

    public String getColor() {
        return color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isStart() {
        return isStart;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public SecuredWorkflowBean getWorkflow() throws GranException {
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findWorkflowById(this.getSecure().getId(),
                this.workflowId);

    }

    public int compareTo(Object o) {
        SecuredStatusBean m = (SecuredStatusBean) o;
        return compare(this.id, this.name, m.getId(), m.getName());
    }

    public boolean canUpdate() throws GranException {
        return getWorkflow().canUpdate();
    }

    /**
     * Color is exported as stored, unlike name, which is decoded; a bean built without sight
     * exports false for both flags.
     */
    public StatusBean getSOAP() throws GranException {
        StatusBean bean = new StatusBean();
        bean.setColor(color);
        bean.setFinish(isFinish);
        bean.setId(id);
        bean.setName(BaseWrapper.decodeString(name));
        bean.setStart(isStart);
        bean.setWorkflowId(workflowId);
        return bean;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    /**
     * On a failed task check workflowId is set back to null, so getWorkflow and canUpdate then
     * work from a null id.
     */
    public SecuredStatusBean(Status status, SessionContext secure) throws GranException {
        this.id = status.getId();
        this.sc = secure;
        this.workflowId = status.getWorkflow() != null ? status.getWorkflow().getId() : null;
        if (sc.taskOnSight(status.getWorkflow().getTask().getId())) {
            this.name = status.getName();
            this.color = status.getColor();
            this.isFinish = status.isFinish();
            this.isStart = status.isStart();
        } else
            workflowId = null;
    }
}
