/*
 * Declares the workflow calls an adapter takes part in. Statuses, message types and priorities are
 * tied to a workflow by its id, while transitions and resolutions are tied to a message type
 * (mstatusid). A transition is named by its message type and start status, which is all
 * deleteTransitionImpl takes. createStatusImpl, createMstatusImpl and createWorkflowImpl take a
 * previous result and return a String, copyWorkflowImpl returns a String with no previous result,
 * and the remaining creates return nothing.
 */
package gran.app.adapter.external;

import gran.exception.GranException;
import java.util.ArrayList;

/**
 * Workflows with their statuses, message types, transitions, priorities and resolutions.
 * Its manager calls each adapter in turn; a method with a result argument receives the previous
 * adapter's answer there.
 */
public interface SecuredWorkflowAdapter {

    /**
     * False when the adapter cannot work and is to be left out.
     */
    public boolean init();

    public String getDescription();

    /**
     * The default flag is a boolean here and on update, while message types and resolutions take
     * it as a string.
     */
    public void createPriorityImpl(String sessionId, String priority_name, String priority_description, String priority_order, boolean isdefault, String workflow) throws GranException;

    public void updatePriorityImpl(String sessionId, String priorityid, String priority_name, String priority_description, String priority_order, boolean defaultPriority, String workflowId) throws GranException;

    public void deletePriorityImpl(String sessionId, String id) throws GranException;

    public void setWorkflowNameImpl(String sessionId, String workflowid, String name) throws GranException;

    public ArrayList getAvailableResolutionListImpl(String sessionId, String mstatusid, ArrayList result) throws GranException;

    public ArrayList getAvailableStatusListImpl(String sessionId, String workflowid, ArrayList result) throws GranException;

    /**
     * start and finish are booleans on creation but Integer objects in editStatusImpl.
     */
    public String createStatusImpl(String sessionId, String name, boolean start, boolean finish, String workflowid, String color, String result) throws GranException;

    public void deleteStatusImpl(String sessionId, String id) throws GranException;

    public void editStatusImpl(String sessionId, String id, String name, Integer start, Integer finish, String color) throws GranException;

    public String createMstatusImpl(String sessionId, String workflowid, String name, String description, String isdefault, String result) throws GranException;

    public void deleteMstatusImpl(String sessionId, String id) throws GranException;

    /**
     * The three grant calls share one shape: access as text, for a role (prstatusid) on a message
     * type (mstatusid); only the method differs between view, process and mail.
     */
    public void grantViewImpl(String sessionId, String access, String prstatusid, String mstatusid) throws GranException;

    public void grantProcessImpl(String sessionId, String access, String prstatusid, String mstatusid) throws GranException;

    public void grantMailImpl(String sessionId, String access, String prstatusid, String mstatusid) throws GranException;

    public void deleteResolutionImpl(String sessionId, String id) throws GranException;

    /**
     * Takes the same three arguments as createTransitionImpl.
     */
    public void updateTransitionImpl(String sessionId, String mstatusid, String start, String finish) throws GranException;

    public void updateMstatusImpl(String sessionId, String mstatusid, String mstatus_name, String mstatus_description, String mstatus_isdefault) throws GranException;

    public String getStartStatusIdImpl(String sessionId, String workflowId, String result) throws GranException;

    public ArrayList getAvailableWorkflowListImpl(String sessionId, String taskid, ArrayList result) throws GranException;

    public String createWorkflowImpl(String sessionId, String taskid, String name, String result) throws GranException;

    /**
     * Unlike createWorkflowImpl, it takes no previous result, so each adapter returns its String
     * without seeing an earlier one.
     */
    public String copyWorkflowImpl(String sessionId, String id, String taskId) throws GranException;

    public void deleteWorkflowImpl(String sessionId, String id) throws GranException;

    public void createTransitionImpl(String sessionId, String mstatusid, String start, String finish) throws GranException;

    public void deleteTransitionImpl(String sessionId, String mstatusid, String startid) throws GranException;

    public void createResolutionImpl(String sessionId, String mstatusid, String name, String isdefault) throws GranException;

    public void updateResolutionImpl(String sessionId, String resolutionid, String name, String isdefault) throws GranException;

    public ArrayList getMstatusListImpl(String sessionId, String workflowid, ArrayList result) throws GranException;

    public ArrayList getPriorityListImpl(String sessionId, String workflowid, ArrayList result) throws GranException;
}
