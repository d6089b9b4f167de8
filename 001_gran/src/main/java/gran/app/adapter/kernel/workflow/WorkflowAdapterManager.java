package gran.app.adapter.kernel.workflow;

import gran.app.adapter.AdapterManager;
import gran.exception.GranException;

import java.util.List;

/**
 * Workflows, without a session.
 */
public class WorkflowAdapterManager {

    /** the id of the workflow's start status; null when it has none */
    public String getStartStatusId(String workflowId) throws GranException {
        List l = AdapterManager.getInstance().getFindAdapterManager().query("select s.id from s in class gran.model.Status where s.workflow.id=? and s.isstart=1 order by s.name", workflowId);
        return l.isEmpty() ? null : (String) l.get(0);
    }
}
