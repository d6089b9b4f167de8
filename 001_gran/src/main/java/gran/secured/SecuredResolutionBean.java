/*
 * Copies a resolution for one session. The id is always copied; name, mstatus id, default flag and
 * workflow id are copied only when the session sees the task of the workflow behind the
 * resolution's mstatus. canUpdate depends on that workflow id, so it returns false for a
 * resolution the session does not see.
 */
package gran.secured;

import com.vallalio.soap.bean.ResolutionBean;

import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Resolution;
import gran.tools.BaseWrapper;

/**
 * A resolution as one session sees it: filled when the session sees the workflow's task.
 */
public class SecuredResolutionBean extends Secured {
    private String id;
    private String name;
    private String mstatusId;
    private boolean isDefault;
    private String workflowId;

    public SecuredResolutionBean(Resolution r, SessionContext sc) throws GranException {
        this.id = r.getId();
        this.sc = sc;
        // Walks mstatus, workflow and task without null checks, so each resolution needs all
        // three.
        if (sc.taskOnSight(r.getMstatus().getWorkflow().getTask().getId())) {
            this.name = r.getName();
            this.mstatusId = r.getMstatus().getId();
            this.isDefault = r.isDefault();
            this.workflowId = r.getMstatus().getWorkflow().getId();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean canUpdate() throws GranException {
        return canUpdateWorkflow(workflowId);
    }

    public int compareTo(Object o) {
        SecuredResolutionBean r = (SecuredResolutionBean) o;
        return compare(id, name, r.getId(), r.getName());
    }

    /**
     * Sends the mstatus id but not the workflow id; a client reaches the workflow through the
     * mstatus.
     */
    public ResolutionBean getSOAP() {
        ResolutionBean bean = new ResolutionBean();
        bean.setId(id);
        bean.setName(BaseWrapper.decodeString(name));
        bean.setMstatusId(mstatusId);
        bean.setDefault(isDefault);
        return bean;
    }
}
