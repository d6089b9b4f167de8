/*
 * Wraps one Mstatus record for a session, copying its text and default flags only when the
 * session's taskOnSight check passes for the task behind the record's workflow. Getters and
 * getSOAP then hand out those copies, with name and description decoded for export. The workflow
 * and the update right are not stored but looked up on each call through the secured find adapter,
 * keyed by the session's id.
 */
package gran.secured;

import com.vallalio.soap.bean.MstatusBean;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Mstatus;
import gran.tools.BaseWrapper;

public class SecuredMstatusBean extends Secured {
    private String id;
    private String description;
    private Integer isdefault;
    private String name;
    private boolean isDefault;
    private String workflowId;

    public String getDescription() {
        return description;
    }

    public Integer getIsdefault() {
        return isdefault;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public SecuredWorkflowBean getWorkflow() throws GranException {
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findWorkflowById(this.getSecure().getId(),
                this.workflowId);

    }

    public int compareTo(Object o) {
        SecuredMstatusBean m = (SecuredMstatusBean) o;
        return compare(this.id, this.name, m.getId(), m.getName());
    }

    /**
     * Update right follows the workflow: the workflow is fetched anew on every call and its own
     * canUpdate answer is returned.
     */
    public boolean canUpdate() throws GranException {
        return getWorkflow().canUpdate();
    }

    public MstatusBean getSOAP() throws GranException {
        MstatusBean bean = new MstatusBean();
        bean.setDefault(isDefault);
        bean.setDescription(BaseWrapper.decodeString(description));
        bean.setId(id);
        bean.setName(BaseWrapper.decodeString(name));
        bean.setWorkflowId(workflowId);
        return bean;
    }

    public String getWorkflowId() {
        return workflowId;
    }
    
    private void init() {
        this.isDefault = false;
    }

    /**
     * If the task check fails, workflowId is cleared and the other copied fields keep their
     * defaults (null, or false for isDefault), so later workflow lookups run with a null id.
     */
    public SecuredMstatusBean(Mstatus mstatus, SessionContext secure) throws GranException {
    	this.init();
        this.id = mstatus.getId();
        this.sc = secure;
        this.workflowId = mstatus.getWorkflow() != null ? mstatus.getWorkflow().getId() : null;
        if (sc.taskOnSight(mstatus.getWorkflow().getTask().getId())) {
            this.description = mstatus.getDescription();
            this.isdefault = mstatus.getIsdefault();
            this.name = mstatus.getName();
            this.isDefault = mstatus.isDefault();
        } else
            workflowId = null;
    }
}
