package com.vallalio.soap.service;

import com.vallalio.soap.bean.MstatusBean;
import com.vallalio.soap.bean.PriorityBean;
import com.vallalio.soap.bean.ResolutionBean;
import com.vallalio.soap.bean.StatusBean;
import com.vallalio.soap.bean.WorkflowBean;

import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.workflow.SecuredWorkflowAdapterManager;
import gran.exception.GranException;
import gran.secured.SecuredMstatusBean;
import gran.secured.SecuredPriorityBean;
import gran.secured.SecuredResolutionBean;
import gran.secured.SecuredStatusBean;
import gran.secured.SecuredWorkflowBean;
import gran.tools.BaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Вебсервис для работы с workflow
 */
public class Workflow {

	/**
	 * Static and set when the class loads, so all instances share one manager. If getInstance
	 * fails, the failure surfaces as a class initialization error rather than in a constructor.
	 */
	private static SecuredWorkflowAdapterManager manager = AdapterManager.getInstance().getSecuredWorkflowAdapterManager();	
	

	 /**
	  * delete priority
	  * @param sessionId session id
	  * @param priorityId  priority id
	  * @throws GranException  unexpected error in method
	  */
	public void deletePriority(String sessionId, String priorityId) throws GranException {
		manager.deletePriority(sessionId, priorityId);
	}
	
	/**
	 * Update priority
	 * @param sessionId session id
	 * @param priorityId priority id
	 * @param name priority name
	 * @param description priority description
	 * @param order priority order
	 * @param defaultPriority priority is default
	 * @param workflowId workflow id
	 * @throws GranException  unexpected error in method
	 */
	
	public void updatePriority(String sessionId, String priorityId, String name, String description, String order, boolean defaultPriority, String workflowId) throws GranException {
		// name and description are encoded. order stays text, and the default flag is a primitive
		// boolean, so a caller cannot leave it unset.
		manager.updatePriority(sessionId, priorityId, BaseWrapper.encodeString(name), BaseWrapper.encodeString(description), order, defaultPriority, workflowId);
	}
	
	
	/**
	 * Create priority
	 * @param sessionId session id
	 * @param name priority name
	 * @param description priority description
	 * @param order priority order
	 * @param isdefault priority is default
	 * @param workflowId workflow id
	 * @throws GranException  unexpected error in method
	 */

	public void createPriority(String sessionId, String name, String description, String order, boolean isdefault, String workflowId) throws GranException {
		// Returns nothing, unlike createStatus and createWorkflow, so the caller learns the new
		// priority's id only by listing priorities again.
		manager.createPriority(sessionId, BaseWrapper.encodeString(name), BaseWrapper.encodeString(description), order, isdefault, workflowId);
	}




	/** Returns id of start status of a workflow
	 *
	 * @param sessionId session id
	 * @param workflowId  workflow id
	 * @return start status id
	 * @throws GranException  unexpected error in method
	 */
	public String getStartStatusId(String sessionId, String workflowId) throws GranException {
		return manager.getStartStatusId(sessionId, workflowId);
	}

	/**
	 * Get resolution list
	 * @param sessionId session id
	 * @param mstatusId metastatus id
	 * @return resolution list
	 * @throws GranException  unexpected error in method
	 */
	public ResolutionBean[] getAvailableResolutionList(String sessionId, String mstatusId) throws GranException {
		// Resolutions are listed per metastatus, keyed by mstatusId, not by workflow.
		List<ResolutionBean> list = new ArrayList<ResolutionBean>();
		for(SecuredResolutionBean t: manager.getAvailableResolutionList(sessionId, mstatusId)) {
			list.add(t.getSOAP());
		}
		// An empty list comes back as an empty array.
		return list.toArray(new ResolutionBean[0]);
	}

	/**
	 * Get status list
	 * @param sessionId session id
	 * @param workflowId workflow id
	 * @return status list
	 * @throws GranException  unexpected error in method
	 */

	public StatusBean[] getAvailableStatusList(String sessionId, String workflowId) throws GranException {
		// Statuses are listed per workflow; an empty list comes back as an empty array.
		List<StatusBean> list = new ArrayList<StatusBean>();
		for(SecuredStatusBean t: manager.getAvailableStatusList(sessionId, workflowId)) {
			list.add(t.getSOAP());
		}
		return list.toArray(new StatusBean[0]);
	}

	/**
	 * Create status
	 * @param sessionId session id
	 * @param name name
	 * @param isStart true - start, false - not start
	 * @param isFinish true = finish, false - notfinish
	 * @param workflowId workflow id
	 * @param color color
	 * @throws GranException  unexpected error in method
	 * @return new status id
	 */

	public String createStatus(String sessionId, String name, boolean isStart, boolean isFinish, String workflowId, String color) throws GranException {
		// The name is encoded and color is forwarded unchanged. Start and finish are primitive
		// booleans here but Integer objects in editStatus.
		return manager.createStatus(sessionId, BaseWrapper.encodeString(name), isStart, isFinish, workflowId, color);
	}


	/**
	 * Delete status
	 * @param sessionId session id
	 * @param statusId status id
	 * @throws GranException  unexpected error in method
	 */

	public void deleteStatus(String sessionId, String statusId) throws GranException {
		manager.deleteStatus(sessionId, statusId);
	}

	/**
	 * Edit status
	 * @param sessionId session id
	 * @param statusId status id
	 * @param name name
	 * @param start start flag
	 * @param finish finish flag
	 * @param color color
	 * @throws GranException  unexpected error in method
	 */

	public void editStatus(String sessionId, String statusId, String name, Integer start, Integer finish, String color) throws GranException {
        // start and finish are Integer objects and are forwarded as is, so a null reaches the
        // manager as null.
        manager.editStatus(sessionId, statusId, BaseWrapper.encodeString(name), start, finish, color);
	}



	/**
	 * Add metastatus
	 * @param sessionId session id
	 * @param workflowId workflow id
	 * @param name name
	 * @param description description
	 * @param isdefault default flag
	 * @param result result
	 * @return new metastatus id
	 * @throws GranException  unexpected error in method
	 */

	public String createMstatus(String sessionId, String workflowId, String name, String description, String isdefault, String result) throws GranException {
		// name and description are encoded. isdefault is forwarded as text.
		return manager.createMstatus(sessionId, workflowId, BaseWrapper.encodeString(name), BaseWrapper.encodeString(description), isdefault);
	}


	/**
	 * Delete metastatus
	 * @param sessionId session id
	 * @param mstatusId metastatus id
	 * @throws GranException  unexpected error in method
	 */

	public void deleteMstatus(String sessionId, String mstatusId) throws GranException {
		manager.deleteMstatus(sessionId, mstatusId);
	}

	/**
	 * Delete resolution
	 * @param sessionId session id
	 * @param resolutionId resolution id
	 * @throws GranException  unexpected error in method
	 */
	public void deleteResolution(String sessionId, String resolutionId) throws GranException {
		manager.deleteResolution(sessionId, resolutionId);
	}

	/**
	 * Update metastatus
	 *
	 * @param sessionId session id
	 *
	 * @param mstatusId metastatus id
	 *
	 * @param name new name
	 *
	 * @param description new description
	 *
	 * @param isdefault  default flag
	 * @throws GranException  unexpected error in method
	 */
	public void updateMstatus(String sessionId, String mstatusId, String name, String description, String isdefault) throws GranException {
		// Same encoding as createMstatus: name and description only.
		manager.updateMstatus(sessionId, mstatusId, BaseWrapper.encodeString(name), BaseWrapper.encodeString(description), isdefault);
	}

	/**
	 * Get workflow list
	 * @param sessionId session id
	 * @param taskId task id
	 * @return workflow list
	 * @throws GranException  unexpected error in method
	 */

	public WorkflowBean[] getAvailableWorkflowList(String sessionId, String taskId) throws GranException {
		// Workflows are listed by task id.
		List<WorkflowBean> list = new ArrayList<WorkflowBean>();
		for(SecuredWorkflowBean t: manager.getAvailableWorkflowList(sessionId, taskId)) {
			list.add(t.getSOAP());
		}
		return list.toArray(new WorkflowBean[0]);
	}


	/**
	 * Create workflow
	 * @param sessionId session id
	 * @param taskId task id
	 * @param name name
	 * @return new workflow id
	 * @throws GranException  unexpected error in method
	 */

	public String createWorkflow(String sessionId, String taskId, String name) throws GranException {
		// Only the name is encoded. The new workflow is created under taskId.
		return manager.createWorkflow(sessionId, taskId, BaseWrapper.encodeString(name));
	}


	/**
	 * Copy workflow.
	 * @param sessionId session id
	 * @param workflowId workflowid - id to copy
	 * @param taskId task id to copy to
	 * @return new workflow id
	 * @throws GranException unexpected error in methods
	 */

	public String copyWorkflow(String sessionId, String workflowId, String taskId) throws GranException {
		// Takes no name, so nothing is encoded. Both ids are forwarded as received.
		return manager.copyWorkflow(sessionId, workflowId, taskId);
	}


	/**
	 * Delete workflow
	 * @param sessionId session id
	 * @param workflowId workflow id
	 * @throws GranException  unexpected error in method
	 */

	public void deleteWorkflow(String sessionId, String workflowId) throws GranException {
		manager.deleteWorkflow(sessionId, workflowId);
	}

	/**
	 * Create trasition for metastatus
	 * @param sessionId session id
	 * @param mstatusId metastatus id
	 * @param startStatusId start status id
	 * @param finishStatusId finish status id
	 * @throws GranException  unexpected error in method
	 */

    public void createTransition(String sessionId, String mstatusId, String startStatusId, String finishStatusId) throws GranException {
        // A transition is keyed by its metastatus plus a start and finish status pair.
        manager.createTransition(sessionId, mstatusId, startStatusId, finishStatusId);
    }


	/**
	 * Add new resolution
	 * @param sessionId  session id
	 * @param mstatusId metastatus id
	 * @param name new resolution name
	 * @param isdefault default flag
	 * @throws GranException  unexpected error in method
	 */

	public void createResolution(String sessionId, String mstatusId, String name, String isdefault) throws GranException {
		// The name is encoded. isdefault stays text, as in createMstatus.
		manager.createResolution(sessionId, mstatusId, BaseWrapper.encodeString(name), isdefault);
	}

	/**
	 * Update resolution
	 * @param sessionId session id
	 * @param resolutionId resolution id
	 * @param name new name
	 * @param isdefault default flag
	 * @throws GranException  unexpected error in method
	 */
	public void updateResolution(String sessionId, String resolutionId, String name, String isdefault) throws GranException {
		// Same encoding as createResolution.
		manager.updateResolution(sessionId, resolutionId, BaseWrapper.encodeString(name), isdefault);
	}

	/**
	 * Update workflow name
	 * @param sessionId session id
	 * @param workflowId workflow id
	 * @param name new workflow name
	 * @throws GranException  unexpected error in method
	 */

	public void setWorkflowName(String sessionId, String workflowId, String name) throws GranException {
		// Only the new name is encoded.
		manager.setWorkflowName(sessionId, workflowId, BaseWrapper.encodeString(name));
	}


	/**
	 * Get metastatus list
	 *
	 * @param sessionId session id
	 *
	 * @param workflowId workflow id
	 * @return metastatus list
	 * @throws GranException  unexpected error in method
	 */

	public MstatusBean[] getMstatusList(String sessionId, String workflowId) throws GranException {
		// Metastatuses are listed per workflow.
		List<MstatusBean> list = new ArrayList<MstatusBean>();
		for(SecuredMstatusBean t: manager.getMstatusList(sessionId, workflowId)) {
			list.add(t.getSOAP());
		}
		return list.toArray(new MstatusBean[0]);
	}


	/**
	 * Get priority list
	 *
	 * @param sessionId  session id
	 *
	 * @param workflowId  workflow id
	 * @return  priority list
	 * @throws GranException  unexpected error in method
	 */

	public PriorityBean[] getPriorityList(String sessionId, String workflowId) throws GranException {
		// Priorities are listed per workflow.
		List<PriorityBean> list = new ArrayList<PriorityBean>();
		for(SecuredPriorityBean t: manager.getPriorityList(sessionId, workflowId)) {
			list.add(t.getSOAP());
		}
		return list.toArray(new PriorityBean[0]);
	}

	/**
	 * Update trasition for metastatus
	 *
	 * @param sessionId  session id
	 * @param mstatusId  metastatus id
	 * @param startStatusId  start status id
	 * @param finishStatusId  finish status id
	 * @throws GranException  unexpected error in method
	 */

	public void updateTransition(String sessionId, String mstatusId, String startStatusId, String finishStatusId) throws GranException {
		// Uses the same key as createTransition: metastatus, start status and finish status.
		manager.updateTransition(sessionId, mstatusId, startStatusId, finishStatusId);
	}

	/**
	 * Delete transitions
	 *
	 * @param sessionId  session id
	 * @param mstatusId  metastatus id
	 * @param startStatusId  start status id
	 * @throws GranException  unexpected error in method
	 */
	
	public void deleteTransition(String sessionId, String mstatusId, String startStatusId) throws GranException {
		// Takes no finish status, so the transitions are selected by metastatus and start status
		// only.
		manager.deleteTransition(sessionId,mstatusId, startStatusId);
	}

	/**
	 * Add or remove mail access
	 * @param access access
	 * @param prstatusId projectRole id
	 * @param mstatusId Metastatus id
	 */
	public void grantMail(String sessionId, String access, String prstatusId, String mstatusId) throws GranException {
		// access is forwarded as text. Whether the grant is added or removed is decided by the
		// manager from that value.
		manager.grantMail(sessionId, access, prstatusId, mstatusId);
	}

	/**
	 * Add or remove process access
	 * @param access access
	 * @param prstatusId projectRole id
	 * @param mstatusId Metastatus id
	 */
	public void grantProcess(String sessionId, String access, String prstatusId, String mstatusId) throws GranException {
		// Same argument handling as grantMail, for process access.
		manager.grantProcess(sessionId, access, prstatusId, mstatusId);
	}

	/**
	 * Add or remove view access
	 * @param access access
	 * @param prstatusId projectRole id
	 * @param mstatusId Metastatus id
	 */
	public void grantView(String sessionId, String access, String prstatusId, String mstatusId) throws GranException {
		// Same argument handling as grantMail, for view access.
		manager.grantView(sessionId, access, prstatusId, mstatusId);
	}


}
