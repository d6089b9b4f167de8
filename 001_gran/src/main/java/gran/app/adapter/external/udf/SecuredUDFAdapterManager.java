/*
 * Every public method first runs check on the session and the named arguments, then an owner test,
 * and only when both return does it call the matching Impl method on each adapter in list order.
 * The kind given to owner is fixed by the method group: 1 for the task methods, 5 for the workflow
 * ones and 2 for the user ones. The delete and update methods that take only a udfId find the kind
 * from the UDF's Udfsource through udfOwner. Nothing is merged between adapters: the void methods
 * call each adapter in turn, and with an empty list a create returns null.
 */
package gran.app.adapter.external.udf;

import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.SecuredUDFAdapter;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.exception.AccessDeniedException;
import gran.exception.GranException;
import gran.model.Udfsource;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each request, after its argument and access checks, through the SecuredUDFAdapter
 * chain; a create answers the last adapter's id. The UDFs of a task, with their list values and
 * the task's values, are changed by a session that holds a role on the task
 * (SessionContext.allowedByACL); those of a workflow by one that holds a role on the workflow's
 * task; those of a user, and the user's values, by one that manages the user (allowedByUser).
 */
@SuppressWarnings("unchecked")
public class SecuredUDFAdapterManager {

    /**
     * The chain in the order handed to the constructor; every request walks it from front to back,
     * so this order decides which adapter's id a create returns.
     */
    private final ArrayList<SecuredUDFAdapter> adapters;

    /**
     * Stores the given list itself, not a copy. Because the list is raw and unchecked warnings are
     * suppressed, an element that is not a SecuredUDFAdapter fails only with a ClassCastException
     * when a request loops over it.
     */
    public SecuredUDFAdapterManager(ArrayList adapters) {
        this.adapters = adapters;
    }

    /**
     * Gives SessionManager this class, the method name and the argument names and values in pairs,
     * and gets back the session context that the access tests use.
     */
    private static SessionContext check(String method, String sessionId, Object... namesAndValues) throws GranException {
        return SessionManager.getInstance().check(SecuredUDFAdapterManager.class, method, sessionId, namesAndValues);
    }

    /** the session may change the UDFs of the owner; kind: 1 a task, 2 a user, 5 a workflow */
    private static void owner(SessionContext sc, String method, int kind, String ownerId) throws GranException {
        // Kind 2 asks allowedByUser on the user. Any other kind asks allowedByACL on a task:
        // ownerId itself for kind 1, otherwise the task of the workflow that the secured find
        // manager returns for ownerId under this session. So a kind other than 1 or 2 takes
        // ownerId as a workflow id.
        boolean allowed = kind == 2 ? sc.allowedByUser(ownerId)
                : sc.allowedByACL(kind == 1 ? ownerId : AdapterManager.getInstance().getSecuredFindAdapterManager().findWorkflowById(sc.getId(), ownerId).getTaskId());
        if (!allowed) throw new AccessDeniedException(SecuredUDFAdapterManager.class, method, sc);
    }

    /** the same for the owner of the UDF; a UDF that does not exist is left to the adapters */
    private static void udfOwner(SessionContext sc, String method, String udfId) throws GranException {
        // The find manager returns the Udfsource of the UDF with this id, and only the first row
        // is read. No row means no access test here.
        List l = AdapterManager.getInstance().getFindAdapterManager().query("select u.udfsource from u in class gran.model.Udf where u.id=?", udfId);
        if (l.isEmpty()) return;
        Udfsource s = (Udfsource) l.get(0);
        // The task is tested first, then the user, and a source with neither goes to kind 5 with
        // its workflow's id. For example, a UDF whose source has task T runs owner(sc, method, 1,
        // T), the same test createTaskUdf uses.
        if (s.getTask() != null) owner(sc, method, 1, s.getTask().getId());
        else if (s.getUser() != null) owner(sc, method, 2, s.getUser().getId());
        else owner(sc, method, 5, s.getWorkflow().getId());
    }

    /**
     * The task is tested before any adapter runs, so a refused session leaves every adapter
     * untouched. The type is also named to check.
     */
    public String createTaskUdf(String sessionId, String taskId, String caption, String order, String def, String firstListValue, String required, Integer type, String visible, String mail, String formula) throws GranException {
        owner(check("createTaskUdf", sessionId, "taskId", taskId, "type", type), "createTaskUdf", 1, taskId);
        String r = null;
        for (SecuredUDFAdapter a : adapters) r = a.createTaskUdfImpl(sessionId, taskId, caption, order, def, firstListValue, required, type, visible, mail, formula);
        return r;
    }

    /**
     * The test follows the UDF's own source, whatever kind the method names. The delete and update
     * methods for tasks, workflows and users all work this way.
     */
    public void deleteTaskUdf(String sessionId, String udfId) throws GranException {
        udfOwner(check("deleteTaskUdf", sessionId, "udfId", udfId), "deleteTaskUdf", udfId);
        for (SecuredUDFAdapter a : adapters) a.deleteTaskUdfImpl(sessionId, udfId);
    }

    public void updateTaskUdf(String sessionId, String udfId, String caption, String order, String def, String required, String visible, String mail, String formula) throws GranException {
        udfOwner(check("updateTaskUdf", sessionId, "udfId", udfId), "updateTaskUdf", udfId);
        for (SecuredUDFAdapter a : adapters) a.updateTaskUdfImpl(sessionId, udfId, caption, order, def, required, visible, mail, formula);
    }

    /**
     * udflistId goes to check together with taskId, but the access test uses taskId alone.
     */
    public void updateTaskUdflist(String sessionId, String taskId, String udflistId, String value) throws GranException {
        owner(check("updateTaskUdflist", sessionId, "taskId", taskId, "udflistId", udflistId), "updateTaskUdflist", 1, taskId);
        for (SecuredUDFAdapter a : adapters) a.updateTaskUdflistImpl(sessionId, taskId, udflistId, value);
    }

    public void deleteTaskUdflist(String sessionId, String taskId, String udflistId) throws GranException {
        owner(check("deleteTaskUdflist", sessionId, "taskId", taskId, "udflistId", udflistId), "deleteTaskUdflist", 1, taskId);
        for (SecuredUDFAdapter a : adapters) a.deleteTaskUdflistImpl(sessionId, taskId, udflistId);
    }

    public void addTaskUdflist(String sessionId, String taskId, String udfId, String value) throws GranException {
        owner(check("addTaskUdflist", sessionId, "taskId", taskId, "udfId", udfId), "addTaskUdflist", 1, taskId);
        for (SecuredUDFAdapter a : adapters) a.addTaskUdflistImpl(sessionId, taskId, udfId, value);
    }

    /**
     * Here the arguments are udfId then taskId, the reverse of the list methods. The test is made
     * on the task.
     */
    public void setTaskUdfValue(String sessionId, String udfId, String taskId, String value) throws GranException {
        owner(check("setTaskUdfValue", sessionId, "udfId", udfId, "taskId", taskId), "setTaskUdfValue", 1, taskId);
        for (SecuredUDFAdapter a : adapters) a.setTaskUdfValueImpl(sessionId, udfId, taskId, value);
    }

    /**
     * For a workflow, owner first looks the workflow up under this session and then tests its task
     * by ACL. The session needs no role on the workflow itself.
     */
    public String createWorkflowUdf(String sessionId, String workflowId, String caption, String order, String def, String firstListValue, String required, Integer type, String visible, String mail, String formula) throws GranException {
        owner(check("createWorkflowUdf", sessionId, "workflowId", workflowId, "type", type), "createWorkflowUdf", 5, workflowId);
        String r = null;
        for (SecuredUDFAdapter a : adapters) r = a.createWorkflowUdfImpl(sessionId, workflowId, caption, order, def, firstListValue, required, type, visible, mail, formula);
        return r;
    }

    public void deleteWorkflowUdf(String sessionId, String udfId) throws GranException {
        udfOwner(check("deleteWorkflowUdf", sessionId, "udfId", udfId), "deleteWorkflowUdf", udfId);
        for (SecuredUDFAdapter a : adapters) a.deleteWorkflowUdfImpl(sessionId, udfId);
    }

    public void updateWorkflowUdf(String sessionId, String udfId, String caption, String order, String def, String required, String visible, String mail, String formula) throws GranException {
        udfOwner(check("updateWorkflowUdf", sessionId, "udfId", udfId), "updateWorkflowUdf", udfId);
        for (SecuredUDFAdapter a : adapters) a.updateWorkflowUdfImpl(sessionId, udfId, caption, order, def, required, visible, mail, formula);
    }

    public void updateWorkflowUdflist(String sessionId, String workflowId, String udflistId, String value) throws GranException {
        owner(check("updateWorkflowUdflist", sessionId, "workflowId", workflowId, "udflistId", udflistId), "updateWorkflowUdflist", 5, workflowId);
        for (SecuredUDFAdapter a : adapters) a.updateWorkflowUdflistImpl(sessionId, workflowId, udflistId, value);
    }

    public void deleteWorkflowUdflist(String sessionId, String workflowId, String udflistId) throws GranException {
        owner(check("deleteWorkflowUdflist", sessionId, "workflowId", workflowId, "udflistId", udflistId), "deleteWorkflowUdflist", 5, workflowId);
        for (SecuredUDFAdapter a : adapters) a.deleteWorkflowUdflistImpl(sessionId, workflowId, udflistId);
    }

    public void addWorkflowUdflist(String sessionId, String workflowId, String udfId, String value) throws GranException {
        owner(check("addWorkflowUdflist", sessionId, "workflowId", workflowId, "udfId", udfId), "addWorkflowUdflist", 5, workflowId);
        for (SecuredUDFAdapter a : adapters) a.addWorkflowUdflistImpl(sessionId, workflowId, udfId, value);
    }

    /**
     * For a user the test is allowedByUser alone. Unlike SecuredUserAdapterManager.manages, it
     * does not refuse the session's own user.
     */
    public String createUserUdf(String sessionId, String userId, String caption, String order, String def, String firstListValue, String required, Integer type, String visible, String mail, String formula) throws GranException {
        owner(check("createUserUdf", sessionId, "userId", userId, "type", type), "createUserUdf", 2, userId);
        String r = null;
        for (SecuredUDFAdapter a : adapters) r = a.createUserUdfImpl(sessionId, userId, caption, order, def, firstListValue, required, type, visible, mail, formula);
        return r;
    }

    public void deleteUserUdf(String sessionId, String udfId) throws GranException {
        udfOwner(check("deleteUserUdf", sessionId, "udfId", udfId), "deleteUserUdf", udfId);
        for (SecuredUDFAdapter a : adapters) a.deleteUserUdfImpl(sessionId, udfId);
    }

    public void updateUserUdf(String sessionId, String udfId, String caption, String order, String def, String required, String visible, String mail, String formula) throws GranException {
        udfOwner(check("updateUserUdf", sessionId, "udfId", udfId), "updateUserUdf", udfId);
        for (SecuredUDFAdapter a : adapters) a.updateUserUdfImpl(sessionId, udfId, caption, order, def, required, visible, mail, formula);
    }

    public void updateUserUdflist(String sessionId, String userId, String udflistId, String value) throws GranException {
        owner(check("updateUserUdflist", sessionId, "userId", userId, "udflistId", udflistId), "updateUserUdflist", 2, userId);
        for (SecuredUDFAdapter a : adapters) a.updateUserUdflistImpl(sessionId, userId, udflistId, value);
    }

    public void deleteUserUdflist(String sessionId, String userId, String udflistId) throws GranException {
        owner(check("deleteUserUdflist", sessionId, "userId", userId, "udflistId", udflistId), "deleteUserUdflist", 2, userId);
        for (SecuredUDFAdapter a : adapters) a.deleteUserUdflistImpl(sessionId, userId, udflistId);
    }

    public void addUserUdflist(String sessionId, String userId, String udfId, String value) throws GranException {
        owner(check("addUserUdflist", sessionId, "userId", userId, "udfId", udfId), "addUserUdflist", 2, userId);
        for (SecuredUDFAdapter a : adapters) a.addUserUdflistImpl(sessionId, userId, udfId, value);
    }

    /**
     * The access test is on userId; udfId goes only to check and to the adapters.
     */
    public void setUserUdfValue(String sessionId, String udfId, String userId, String value) throws GranException {
        owner(check("setUserUdfValue", sessionId, "udfId", udfId, "userId", userId), "setUserUdfValue", 2, userId);
        for (SecuredUDFAdapter a : adapters) a.setUserUdfValueImpl(sessionId, udfId, userId, value);
    }
}
