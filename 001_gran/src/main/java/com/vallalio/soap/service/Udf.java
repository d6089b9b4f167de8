package com.vallalio.soap.service;

import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.udf.SecuredUDFAdapterManager;
import gran.exception.GranException;
import gran.tools.BaseWrapper;

/**
 * Вебсервис для работы с пользовательскими полями
 */
public class Udf {
	
	/**
	 * Assigned once by init in the constructor. Every method delegates to it with the caller's
	 * session id.
	 */
	private SecuredUDFAdapterManager manager;

	/**
	 * Create task udf
	 * @param sessionId session id
	 * @param udfsourceId udf source id
	 * @param caption caption
	 * @param order order that it will be displayed
	 * @param def default value
	 * @param udflistId udf list id
	 * @param required required
	 * @param type type
	 * @param visible visible
	 * @param mail mail
	 * @param formulaLongtext formula
	 * @throws GranException GranException
	 * @return udf task id
	 */
	public String createTaskUdf(String sessionId, String udfsourceId, String caption, String order, String def, String udflistId, String required, Integer type, String visible, String mail, String formulaLongtext)
			throws GranException {
		// caption and def are encoded. formulaLongtext, the ids, order, the flags and type are
		// forwarded unchanged, so a null type reaches the manager as null.
		return manager.createTaskUdf(sessionId, udfsourceId, BaseWrapper.encodeString(caption), order, BaseWrapper.encodeString(def), udflistId, required, type, visible, mail, formulaLongtext);
	}

	/**
	 * Create workflow udf
	 * @param sessionId session id
	 * @param udfsourceId udf source id
	 * @param caption caption
	 * @param order order that it will be displayed
	 * @param def default value
	 * @param udflistId udf list id
	 * @param required required
	 * @param type type
	 * @param visible visible
	 * @param mail mail
	 * @param formulaLongtext formula
	 * @throws GranException GranException
	 * @return udf id
	 */
	public String createWorkflowUdf(String sessionId, String udfsourceId, String caption, String order, String def, String udflistId, String required, Integer type, String visible, String mail, String formulaLongtext)
			throws GranException {
		// Same argument handling as createTaskUdf, sent to the workflow variant.
		return manager.createWorkflowUdf(sessionId, udfsourceId, BaseWrapper.encodeString(caption), order, BaseWrapper.encodeString(def), udflistId, required, type, visible, mail, formulaLongtext);
	}

	/**
	 * Create user udf
	 * @param sessionId session id
	 * @param udfsourceId udf source id
	 * @param caption caption
	 * @param order order that it will be displayed
	 * @param def default value
	 * @param udflistId udf list id
	 * @param required required
	 * @param type type
	 * @param visible visible
	 * @param mail mail
	 * @param formulaLongtext formula
	 * @throws GranException GranException
	 * @return udf id
	 */
	public String createUserUdf(String sessionId, String udfsourceId, String caption, String order, String def, String udflistId, String required, Integer type, String visible, String mail, String formulaLongtext)
			throws GranException {
		// Same argument handling as createTaskUdf, sent to the user variant.
		return manager.createUserUdf(sessionId, udfsourceId, BaseWrapper.encodeString(caption), order, BaseWrapper.encodeString(def), udflistId, required, type, visible, mail, formulaLongtext);
	}

	/**
	 * Delete task udf
	 * @param sessionId session id
	 * @param udfId udf id
	 * @throws GranException GranException
	 */
	public void deleteTaskUdf(String sessionId, String udfId) throws GranException {
		// Only the udf id is passed. Which values or lists go with it is decided by the manager.
		manager.deleteTaskUdf(sessionId, udfId);
	}

	/**
	 * Delete workflow udf
	 * @param sessionId session id
	 * @param udfId udf id
	 * @throws GranException GranException
	 */
	public void deleteWorkflowUdf(String sessionId, String udfId) throws GranException {
		manager.deleteWorkflowUdf(sessionId, udfId);
	}

	/**
	 * Delete user udf
	 * @param sessionId session id
	 * @param udfId udf id
	 * @throws GranException GranException
	 */
	public void deleteUserUdf(String sessionId, String udfId) throws GranException {
		manager.deleteUserUdf(sessionId, udfId);
	}

	/**
	 * Set task udf value
	 * @param sessionId session id
	 * @param udfId udf id
	 * @param udfsourceId udf source id
	 * @param value value
	 * @throws GranException GranException
	 */
	public void setTaskUdfValue(String sessionId, String udfId, String udfsourceId, String value) throws GranException {
		// Only the value is encoded. udfId and udfsourceId pass as received.
		manager.setTaskUdfValue(sessionId, udfId, udfsourceId, BaseWrapper.encodeString(value));
	}

	/**
	 * Set user udf value
	 * @param sessionId session id
	 * @param udfId udf id
	 * @param udfsourceId udf source id
	 * @param value value
	 * @throws GranException GranException
	 */
	public void setUserUdfValue(String sessionId, String udfId, String udfsourceId, String value) throws GranException {
		// Same handling as setTaskUdfValue: only the value is encoded.
		manager.setUserUdfValue(sessionId, udfId, udfsourceId, BaseWrapper.encodeString(value));
	}

	/**
	 * Update task udf
	 * @param sessionId session id
	 * @param udfId udf id
	 * @param caption caption
	 * @param order order that it will be displayed
	 * @param def default value
	 * @param required required
	 * @param visible visible
	 * @param mail mail
	 * @param formula formula
	 * @throws GranException GranException
	 */
	public void updateTaskUdf(String sessionId, String udfId, String caption, String order, String def, String required, String visible, String mail, String formula) throws GranException {
		// caption and def are encoded but formula is not, matching the create methods, where the
		// formula text is also forwarded raw.
		manager.updateTaskUdf(sessionId, udfId, BaseWrapper.encodeString(caption), order, BaseWrapper.encodeString(def), required, visible, mail, formula);
	}

	/**
	 * Update workflow udf
	 * @param sessionId session id
	 * @param udfId udf id
	 * @param caption caption
	 * @param order order that it will be displayed
	 * @param def default value
	 * @param required required
	 * @param visible visible
	 * @param mail mail
	 * @param formula formula
	 * @throws GranException GranException
	 */
	public void updateWorkflowUdf(String sessionId, String udfId, String caption, String order, String def, String required, String visible, String mail, String formula) throws GranException {
		// Same encoding as updateTaskUdf, sent to the workflow variant.
		manager.updateWorkflowUdf(sessionId, udfId, BaseWrapper.encodeString(caption), order, BaseWrapper.encodeString(def), required, visible, mail, formula);
	}

	/**
	 * Update user udf
	 * @param sessionId session id
	 * @param udfId udf id
	 * @param caption caption
	 * @param order order that it will be displayed
	 * @param def default value
	 * @param required required
	 * @param visible visible
	 * @param mail mail
	 * @param formula formula
	 * @throws GranException GranException
	 */
	public void updateUserUdf(String sessionId, String udfId, String caption, String order, String def, String required, String visible, String mail, String formula) throws GranException {
		// Same encoding as updateTaskUdf, sent to the user variant.
		manager.updateUserUdf(sessionId, udfId, BaseWrapper.encodeString(caption), order, BaseWrapper.encodeString(def), required, visible, mail, formula);
	}

	/**
	 * Update task udf list
	 * @param sessionId session id
	 * @param taskid task id
	 * @param udflistId udf list id
	 * @param value new value
	 * @throws GranException GranException
	 */
	public void updateTaskUdflist(String sessionId, String taskid, String udflistId, String value) throws GranException {
		// The new value is encoded. taskid and udflistId pick the entry and are forwarded
		// unchanged.
		manager.updateTaskUdflist(sessionId, taskid, udflistId, BaseWrapper.encodeString(value));
	}

	/**
	 * Update user udf list
	 * @param sessionId session id
	 * @param userid user id
	 * @param udflistId udf list id
	 * @param value new value
	 * @throws GranException GranException
	 */
	public void updateUserUdflist(String sessionId, String userid, String udflistId, String value) throws GranException {
		manager.updateUserUdflist(sessionId, userid, udflistId, BaseWrapper.encodeString(value));
	}

	/**
	 * Update workflow udf list
	 * @param sessionId session id
	 * @param workflowid workflow id
	 * @param udflistId udf list id
	 * @param value new value
	 * @throws GranException GranException
	 */
	public void updateWorkflowUdflist(String sessionId, String workflowid, String udflistId, String value) throws GranException {
		// The new value is encoded. workflowid and udflistId are forwarded unchanged.
		manager.updateWorkflowUdflist(sessionId, workflowid, udflistId, BaseWrapper.encodeString(value));
	}

	/**
	 * Delete task udf list
	 * @param sessionId  session id
	 * @param taskid task id
	 * @param udflistId udf list id
	 * @throws GranException GranException
	 */
	public void deleteTaskUdflist(String sessionId, String taskid, String udflistId) throws GranException {
		// Addresses the list entry by taskid and udflistId. Nothing is encoded because no free
		// text is passed.
		manager.deleteTaskUdflist(sessionId, taskid, udflistId);
	}

	/**
	 * Delete user udf list
	 * @param sessionId session id
	 * @param taskid user id
	 * @param udflistId udf list id
	 * @throws GranException GranException
	 */
	public void deleteUserUdflist(String sessionId, String taskid, String udflistId) throws GranException 
	{
		// taskid carries the user id here, as the Javadoc states, and is forwarded as is.
		manager.deleteUserUdflist(sessionId, taskid, udflistId);
	}

	/**
	 * Delete workflow udf list
	 * @param sessionId session id
	 * @param taskid workflow id
	 * @param udflistId udf list id
	 * @throws GranException GranException
	 */
	public void deleteWorkflowUdflist(String sessionId, String taskid, String udflistId) throws GranException {
		// taskid carries the workflow id here and is forwarded as is.
		manager.deleteWorkflowUdflist(sessionId, taskid, udflistId);
	}

	/**
	 * Add task udf list
	 * @param sessionId session id
	 * @param taskid task id
	 * @param udfId udf id
	 * @param val value
	 * @throws GranException GranException
	 */
	public void addTaskUdflist(String sessionId, String taskid, String udfId, String val) throws GranException {
		// Adds a list value under udfId and encodes only val. updateTaskUdflist instead addresses
		// an existing entry by udflistId.
		manager.addTaskUdflist(sessionId, taskid, udfId, BaseWrapper.encodeString(val));
	}

	/**
	 * Add user udf list
	 * @param sessionId session id
	 * @param taskid user id
	 * @param udfId udf id
	 * @param val value
	 * @throws GranException GranException
	 */
	public void addUserUdflist(String sessionId, String taskid, String udfId, String val) throws GranException {
		// taskid carries the user id. Only val is encoded.
		manager.addUserUdflist(sessionId, taskid, udfId, BaseWrapper.encodeString(val));
	}

	/**
	 * Add workflow udf list
	 * @param sessionId session id
	 * @param taskid workflow id
	 * @param udfId udf id
	 * @param val value
	 * @throws GranException GranException
	 */
	public void addWorkflowUdflist(String sessionId, String taskid, String udfId, String val) throws GranException {
		// taskid carries the workflow id. Only val is encoded.
		manager.addWorkflowUdflist(sessionId, taskid, udfId, BaseWrapper.encodeString(val));
	}


	private  final void init() {
		manager = AdapterManager.getInstance().getSecuredUDFAdapterManager();
		
	}


	/**
	 * The manager is looked up on every construction, so each instance holds its own reference.
	 */
	public Udf() {
		init();
	}

}
