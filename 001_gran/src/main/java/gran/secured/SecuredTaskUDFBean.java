/*
 * Wraps a UDF whose source is a task for one session. The constructor records the UDF, source and
 * task ids, then calls init only when the session can see that task; otherwise it clears the
 * source and task ids. canUpdate defers to the resolved task's own canUpdate.
 */
package gran.secured;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Udf;

public class SecuredTaskUDFBean extends SecuredUDFBean {
    protected String taskid;

    public boolean canUpdate() throws GranException {
        return getTask().canUpdate();
    }

    public SecuredTaskBean getTask() throws GranException {
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findTaskById(sc.getId(), taskid);
    }

    public String getTaskId() {
        return taskid;
    }

    public SecuredTaskUDFBean(Udf u, SessionContext sc) throws GranException {
        this.udfId = u.getId();
        this.sc = sc;
        this.udfSourceId = u.getUdfsource().getId();
        // The source must have a task; SecuredTaskBean.getUDFs picks this class exactly when it
        // does.
        this.taskid = u.getUdfsource().getTask().getId();
        if (sc.taskOnSight(taskid)) {
            init(u);
        } else {
            this.udfSourceId = null;
            this.taskid = null;
        }
    }
}
