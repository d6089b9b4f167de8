/*
 * Declares the calls an adapter makes for user-defined fields. Field definitions are created,
 * updated and deleted for three owners: task, workflow and user. Values are set on tasks and
 * users, and list entries are added, changed and deleted for each owner. Of these field calls,
 * only the three create methods return something, a String, and none of them takes a previous
 * adapter's result.
 */
package gran.app.adapter.external;

import gran.exception.GranException;

/**
 * User-defined fields of tasks, workflows and users, their list values and task and user values.
 * Its manager calls each adapter in turn; a method with a result argument receives the previous
 * adapter's answer there.
 */
public interface SecuredUDFAdapter {

    /**
     * False when the adapter cannot work and is to be left out.
     */
    public boolean init();

    public String getDescription();

    /**
     * type is the one Integer parameter, and every other setting, such as required, visible and
     * mail, arrives as text; the last parameter is formulaLongtext here and for workflow fields.
     */
    public String createTaskUdfImpl(String sessionid, String id, String caption, String order, String def, String ul, String required, Integer type, String visible, String mail, String formulaLongtext) throws GranException;

    public String createWorkflowUdfImpl(String sessionid, String id, String caption, String order, String def, String ul, String required, Integer type, String visible, String mail, String formulaLongtext) throws GranException;

    /**
     * Takes the same list as the task and workflow create calls, except that the last parameter is
     * script.
     */
    public String createUserUdfImpl(String sessionid, String id, String caption, String order, String def, String ul, String required, Integer type, String visible, String mail, String script) throws GranException;

    public void deleteTaskUdfImpl(String sessionid, String udfid) throws GranException;

    public void deleteWorkflowUdfImpl(String sessionid, String udfid) throws GranException;

    public void deleteUserUdfImpl(String sessionid, String udfid) throws GranException;

    /**
     * Values are set only for task and user fields; this interface has no value setter for
     * workflow fields.
     */
    public void setTaskUdfValueImpl(String sessionid, String udfid, String source, String value) throws GranException;

    public void setUserUdfValueImpl(String sessionid, String udfid, String source, String value) throws GranException;

    /**
     * Unlike the create call, update takes neither ul nor type, so those two are given only when
     * the field is created.
     */
    public void updateTaskUdfImpl(String sessionid, String id, String caption, String order, String def, String required, String visible, String mail, String script) throws GranException;

    public void updateWorkflowUdfImpl(String sessionid, String id, String caption, String order, String def, String required, String visible, String mail, String script) throws GranException;

    public void updateUserUdfImpl(String sessionid, String id, String caption, String order, String def, String required, String visible, String mail, String script) throws GranException;

    public void updateTaskUdflistImpl(String sessionid, String taskid, String id, String value) throws GranException;

    public void updateUserUdflistImpl(String sessionid, String userid, String id, String value) throws GranException;

    /**
     * For workflow fields the owner argument is still named taskid, as in the other two workflow
     * list calls.
     */
    public void updateWorkflowUdflistImpl(String sessionid, String taskid, String id, String value) throws GranException;

    public void deleteTaskUdflistImpl(String sessionid, String taskid, String udflistId) throws GranException;

    public void deleteUserUdflistImpl(String sessionid, String userid, String udflistId) throws GranException;

    public void deleteWorkflowUdflistImpl(String sessionid, String taskid, String udflistId) throws GranException;

    /**
     * Returns nothing, so no caller gets the added entry's id through this call.
     */
    public void addTaskUdflistImpl(String sessionid, String taskid, String udfid, String val) throws GranException;

    public void addUserUdflistImpl(String sessionid, String userid, String udfid, String val) throws GranException;

    public void addWorkflowUdflistImpl(String sessionid, String taskid, String udfid, String val) throws GranException;
}
