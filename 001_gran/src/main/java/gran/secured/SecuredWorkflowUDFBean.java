package gran.secured;

import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Udf;

/**
 * A UDF of a workflow; it is filled when the session sees the workflow's task.
 */
public class SecuredWorkflowUDFBean extends SecuredUDFBean {
    private String workflowId;

    public SecuredWorkflowUDFBean(Udf u, SessionContext sc) throws GranException {
        this.udfId = u.getId();
        this.sc = sc;
        this.udfSourceId = u.getUdfsource().getId();
        this.workflowId = u.getUdfsource().getWorkflow().getId();
        if (sc.taskOnSight(u.getUdfsource().getWorkflow().getTask().getId())) init(u);
    }

    public boolean canUpdate() throws GranException {
        return canUpdateWorkflow(workflowId);
    }
}
