/*
 * Guards each workflow call with a session and argument check, then passes it along an ordered
 * chain of adapters. Every public method first calls check, which hands back the caller's
 * SessionContext. Changing methods then pass that context to owner, which finds the owning task id
 * with one of the six HQL queries and tests the ACL before any adapter runs. Reading methods and
 * methods that produce an id thread a value r through the chain, so adapter order matters; void
 * methods call every adapter in turn. The adapters list is the only instance state and is shared
 * by all calls.
 */
package gran.app.adapter.external.workflow;

import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.SecuredWorkflowAdapter;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.exception.AccessDeniedException;
import gran.exception.GranException;
import gran.secured.SecuredMstatusBean;
import gran.secured.SecuredPriorityBean;
import gran.secured.SecuredResolutionBean;
import gran.secured.SecuredStatusBean;
import gran.secured.SecuredWorkflowBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each request, after its argument and access checks, through the SecuredWorkflowAdapter
 * chain; each adapter receives the previous result, and the last adapter's answer is returned.
 * A workflow, with its statuses, message types, transitions and resolutions, is changed by a
 * session that holds a role on the workflow's task (SessionContext.allowedByACL); the adapters
 * check the priority and message type rights themselves.
 */
@SuppressWarnings("unchecked")
public class SecuredWorkflowAdapterManager {

    /** queries for the id of the task that the item of the id belongs to */
    private static final String TASK = "select t.id from t in class gran.model.Task where t.id=?",
            WORKFLOW = "select w.task.id from w in class gran.model.Workflow where w.id=?",
            STATUS = "select s.workflow.task.id from s in class gran.model.Status where s.id=?",
            MSTATUS = "select m.workflow.task.id from m in class gran.model.Mstatus where m.id=?",
            PRIORITY = "select p.workflow.task.id from p in class gran.model.Priority where p.id=?",
            RESOLUTION = "select r.mstatus.workflow.task.id from r in class gran.model.Resolution where r.id=?";

    /**
     * Walked in list order on each call. With an empty list the void methods do nothing, and the
     * value-returning methods return null, since r keeps its initial null.
     */
    private final ArrayList<SecuredWorkflowAdapter> adapters;

    /**
     * The raw ArrayList is stored without a copy, so later changes to the caller's list change the
     * chain. Its elements are cast to SecuredWorkflowAdapter only when a loop reads them, so a
     * wrong element fails there with ClassCastException.
     */
    public SecuredWorkflowAdapterManager(ArrayList adapters) {
        this.adapters = adapters;
    }

    /**
     * namesAndValues alternate a parameter name and its value, as in check("deleteStatus",
     * sessionId, "statusId", statusId). The returned context is what owner tests.
     */
    private static SessionContext check(String method, String sessionId, Object... namesAndValues) throws GranException {
        return SessionManager.getInstance().check(SecuredWorkflowAdapterManager.class, method, sessionId, namesAndValues);
    }

    /**
     * The session holds a role on the task that the item belongs to, which the query finds; an item
     * that does not exist is left to the adapters, which refuse it.
     */
    private static void owner(SessionContext sc, String method, String taskQuery, String id) throws GranException {
        // Each query takes the item id as its single parameter and selects one task id column, so
        // the rows are Strings; only the first row is weighed.
        List l = AdapterManager.getInstance().getFindAdapterManager().query(taskQuery, id);
        // An empty list passes silently. For example, deleteStatus with an unknown statusId gets
        // no AccessDeniedException here and reaches the adapters.
        if (!l.isEmpty() && !sc.allowedByACL((String) l.get(0))) throw new AccessDeniedException(SecuredWorkflowAdapterManager.class, method, sc);
    }

    public void deletePriority(String sessionId, String priorityId) throws GranException {
        // check must run first because owner needs its SessionContext, and the adapters are
        // reached only when neither throws. Ownership is found from the priority's own workflow,
        // not from any other argument.
        owner(check("deletePriority", sessionId, "priorityId", priorityId), "deletePriority", PRIORITY, priorityId);
        for (SecuredWorkflowAdapter a : adapters) a.deletePriorityImpl(sessionId, priorityId);
    }

    public void updatePriority(String sessionId, String priorityId, String name, String description, String order, boolean def, String workflowId) throws GranException {
        // The task is resolved from the existing priority through PRIORITY, so workflowId is
        // passed to check but is not tested against the ACL here.
        owner(check("updatePriority", sessionId, "priorityId", priorityId, "name", name, "workflowId", workflowId), "updatePriority", PRIORITY, priorityId);
        for (SecuredWorkflowAdapter a : adapters) a.updatePriorityImpl(sessionId, priorityId, name, description, order, def, workflowId);
    }

    public void createPriority(String sessionId, String name, String description, String order, boolean def, String workflowId) throws GranException {
        // No owner lookup is made here; creation is left to check and to the adapters' own
        // priority rights.
        check("createPriority", sessionId, "name", name, "workflowId", workflowId);
        for (SecuredWorkflowAdapter a : adapters) a.createPriorityImpl(sessionId, name, description, order, def, workflowId);
    }

    public String getStartStatusId(String sessionId, String workflowId) throws GranException {
        check("getStartStatusId", sessionId, "workflowId", workflowId);
        String r = null;
        // r is threaded through the chain. With adapters A then B, A receives null, B receives A's
        // answer, and B's answer is returned.
        for (SecuredWorkflowAdapter a : adapters) r = a.getStartStatusIdImpl(sessionId, workflowId, r);
        return r;
    }

    public ArrayList<SecuredResolutionBean> getAvailableResolutionList(String sessionId, String mstatusId) throws GranException {
        check("getAvailableResolutionList", sessionId, "mstatusId", mstatusId);
        ArrayList r = null;
        for (SecuredWorkflowAdapter a : adapters) r = a.getAvailableResolutionListImpl(sessionId, mstatusId, r);
        return r;
    }

    public ArrayList<SecuredStatusBean> getAvailableStatusList(String sessionId, String workflowId) throws GranException {
        check("getAvailableStatusList", sessionId, "workflowId", workflowId);
        ArrayList r = null;
        for (SecuredWorkflowAdapter a : adapters) r = a.getAvailableStatusListImpl(sessionId, workflowId, r);
        return r;
    }

    public String createStatus(String sessionId, String name, boolean isStart, boolean isFinish, String workflowId, String color) throws GranException {
        // A new status has no id yet, so ownership comes from the target workflow through
        // WORKFLOW.
        owner(check("createStatus", sessionId, "name", name, "workflowId", workflowId), "createStatus", WORKFLOW, workflowId);
        String r = null;
        for (SecuredWorkflowAdapter a : adapters) r = a.createStatusImpl(sessionId, name, isStart, isFinish, workflowId, color, r);
        return r;
    }

    public void deleteStatus(String sessionId, String statusId) throws GranException {
        owner(check("deleteStatus", sessionId, "statusId", statusId), "deleteStatus", STATUS, statusId);
        for (SecuredWorkflowAdapter a : adapters) a.deleteStatusImpl(sessionId, statusId);
    }

    public void editStatus(String sessionId, String statusId, String name, Integer start, Integer finish, String color) throws GranException {
        // start and finish are boxed Integers passed on unchanged, so a null reaches every adapter
        // as null.
        owner(check("editStatus", sessionId, "statusId", statusId, "name", name), "editStatus", STATUS, statusId);
        for (SecuredWorkflowAdapter a : adapters) a.editStatusImpl(sessionId, statusId, name, start, finish, color);
    }

    public String createMstatus(String sessionId, String workflowId, String name, String description, String isdefault) throws GranException {
        owner(check("createMstatus", sessionId, "workflowId", workflowId, "name", name), "createMstatus", WORKFLOW, workflowId);
        String r = null;
        for (SecuredWorkflowAdapter a : adapters) r = a.createMstatusImpl(sessionId, workflowId, name, description, isdefault, r);
        return r;
    }

    public void updateMstatus(String sessionId, String mstatusId, String name, String description, String isdefault) throws GranException {
        owner(check("updateMstatus", sessionId, "mstatusId", mstatusId, "name", name), "updateMstatus", MSTATUS, mstatusId);
        for (SecuredWorkflowAdapter a : adapters) a.updateMstatusImpl(sessionId, mstatusId, name, description, isdefault);
    }

    public void deleteMstatus(String sessionId, String mstatusId) throws GranException {
        owner(check("deleteMstatus", sessionId, "mstatusId", mstatusId), "deleteMstatus", MSTATUS, mstatusId);
        for (SecuredWorkflowAdapter a : adapters) a.deleteMstatusImpl(sessionId, mstatusId);
    }

    public void deleteResolution(String sessionId, String resolutionId) throws GranException {
        owner(check("deleteResolution", sessionId, "resolutionId", resolutionId), "deleteResolution", RESOLUTION, resolutionId);
        for (SecuredWorkflowAdapter a : adapters) a.deleteResolutionImpl(sessionId, resolutionId);
    }

    public ArrayList<SecuredWorkflowBean> getAvailableWorkflowList(String sessionId, String taskId) throws GranException {
        check("getAvailableWorkflowList", sessionId, "taskId", taskId);
        ArrayList r = null;
        for (SecuredWorkflowAdapter a : adapters) r = a.getAvailableWorkflowListImpl(sessionId, taskId, r);
        return r;
    }

    public String createWorkflow(String sessionId, String taskId, String name) throws GranException {
        // The TASK query returns the task's own id, so owner tests the ACL on taskId itself,
        // provided that task exists.
        owner(check("createWorkflow", sessionId, "taskId", taskId, "name", name), "createWorkflow", TASK, taskId);
        String r = null;
        for (SecuredWorkflowAdapter a : adapters) r = a.createWorkflowImpl(sessionId, taskId, name, r);
        return r;
    }

    public String copyWorkflow(String sessionId, String workflowId, String taskId) throws GranException {
        // Ownership is tested on the destination taskId; the source workflowId is only passed to
        // check.
        owner(check("copyWorkflow", sessionId, "workflowId", workflowId, "taskId", taskId), "copyWorkflow", TASK, taskId);
        String r = null;
        // No previous result is handed to the adapters here, so each answer replaces r and only
        // the last adapter's id is returned. With no adapters the result is null.
        for (SecuredWorkflowAdapter a : adapters) r = a.copyWorkflowImpl(sessionId, workflowId, taskId);
        return r;
    }

    public void deleteWorkflow(String sessionId, String workflowId) throws GranException {
        owner(check("deleteWorkflow", sessionId, "workflowId", workflowId), "deleteWorkflow", WORKFLOW, workflowId);
        for (SecuredWorkflowAdapter a : adapters) a.deleteWorkflowImpl(sessionId, workflowId);
    }

    public void createTransition(String sessionId, String mstatusId, String startId, String finishId) throws GranException {
        // Only the task of the message type is tested; startId and finishId go to check but are
        // not matched against the ACL here.
        owner(check("createTransition", sessionId, "mstatusId", mstatusId, "startId", startId, "finishId", finishId), "createTransition", MSTATUS, mstatusId);
        for (SecuredWorkflowAdapter a : adapters) a.createTransitionImpl(sessionId, mstatusId, startId, finishId);
    }

    public void updateTransition(String sessionId, String mstatusId, String startId, String finishId) throws GranException {
        owner(check("updateTransition", sessionId, "mstatusId", mstatusId, "startId", startId, "finishId", finishId), "updateTransition", MSTATUS, mstatusId);
        for (SecuredWorkflowAdapter a : adapters) a.updateTransitionImpl(sessionId, mstatusId, startId, finishId);
    }

    public void deleteTransition(String sessionId, String mstatusId, String startId) throws GranException {
        owner(check("deleteTransition", sessionId, "mstatusId", mstatusId, "startId", startId), "deleteTransition", MSTATUS, mstatusId);
        for (SecuredWorkflowAdapter a : adapters) a.deleteTransitionImpl(sessionId, mstatusId, startId);
    }

    public void createResolution(String sessionId, String mstatusId, String name, String isdefault) throws GranException {
        owner(check("createResolution", sessionId, "mstatusId", mstatusId, "name", name), "createResolution", MSTATUS, mstatusId);
        for (SecuredWorkflowAdapter a : adapters) a.createResolutionImpl(sessionId, mstatusId, name, isdefault);
    }

    public void updateResolution(String sessionId, String resolutionId, String name, String isdefault) throws GranException {
        // RESOLUTION walks from the resolution to its message type, then to the workflow and on to
        // the task, so a resolution is guarded by the task of its workflow.
        owner(check("updateResolution", sessionId, "resolutionId", resolutionId, "name", name), "updateResolution", RESOLUTION, resolutionId);
        for (SecuredWorkflowAdapter a : adapters) a.updateResolutionImpl(sessionId, resolutionId, name, isdefault);
    }

    public void setWorkflowName(String sessionId, String workflowId, String name) throws GranException {
        owner(check("setWorkflowName", sessionId, "workflowId", workflowId, "name", name), "setWorkflowName", WORKFLOW, workflowId);
        for (SecuredWorkflowAdapter a : adapters) a.setWorkflowNameImpl(sessionId, workflowId, name);
    }

    public ArrayList<SecuredMstatusBean> getMstatusList(String sessionId, String workflowId) throws GranException {
        // Listing methods run only check. Each adapter receives the list built so far, so any
        // filtering by rights is up to the adapters.
        check("getMstatusList", sessionId, "workflowId", workflowId);
        ArrayList r = null;
        for (SecuredWorkflowAdapter a : adapters) r = a.getMstatusListImpl(sessionId, workflowId, r);
        return r;
    }

    public ArrayList<SecuredPriorityBean> getPriorityList(String sessionId, String workflowId) throws GranException {
        check("getPriorityList", sessionId, "workflowId", workflowId);
        ArrayList r = null;
        for (SecuredWorkflowAdapter a : adapters) r = a.getPriorityListImpl(sessionId, workflowId, r);
        return r;
    }

    public void grantMail(String sessionId, String access, String prstatusId, String mstatusId) throws GranException {
        // Only prstatusId is handed to check. access and mstatusId go straight to every adapter,
        // and no owner lookup is made.
        check("grantMail", sessionId, "prstatusId", prstatusId);
        for (SecuredWorkflowAdapter a : adapters) a.grantMailImpl(sessionId, access, prstatusId, mstatusId);
    }

    public void grantProcess(String sessionId, String access, String prstatusId, String mstatusId) throws GranException {
        check("grantProcess", sessionId, "prstatusId", prstatusId);
        for (SecuredWorkflowAdapter a : adapters) a.grantProcessImpl(sessionId, access, prstatusId, mstatusId);
    }

    public void grantView(String sessionId, String access, String prstatusId, String mstatusId) throws GranException {
        // The same guard as grantMail and grantProcess applies: check on prstatusId alone, then
        // each adapter in list order.
        check("grantView", sessionId, "prstatusId", prstatusId);
        for (SecuredWorkflowAdapter a : adapters) a.grantViewImpl(sessionId, access, prstatusId, mstatusId);
    }
}
