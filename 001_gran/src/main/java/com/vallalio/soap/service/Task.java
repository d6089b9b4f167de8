package com.vallalio.soap.service;

import com.vallalio.soap.bean.SimilarTaskBean;
import com.vallalio.soap.bean.TaskBean;
import com.vallalio.soap.bean.TaskSliderBean;

import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.task.SecuredTaskAdapterManager;
import gran.app.slider.Slider;
import gran.exception.GranException;
import gran.secured.SecuredTaskBean;
import gran.tools.BaseWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Вебсервис включающий методы относящиеся к задачам
 */
public class Task {
	
	/**
	 * Set once by the constructor through init and never reassigned, so every call on an instance
	 * goes to the same adapter manager.
	 */
	private SecuredTaskAdapterManager manager; 
	
	/**
	 * Update task
	 * @param sessionId session id
	 * @param taskId task id
	 * @param shortName short name of task
	 * @param name name of task
	 * @param description description of task
	 * @param hrs hours
	 * @param mns minutes
	 * @param deadline deadline
	 * @param categoryId category id
	 * @param priorityId priority id
	 * @param parentTaskId parent task id
	 * @param handlerUserId handler user id
	 * @param sendMail send mail
	 * @throws GranException
	 */
	public void updateTask(String sessionId, String taskId, String shortName, String name, String description, String hrs, String mns, String deadline, String categoryId, String priorityId, String parentTaskId, String handlerUserId, boolean sendMail) throws GranException {
		// Only shortName, name and description pass through BaseWrapper.encodeString. The ids,
		// hours, minutes and deadline text reach the manager exactly as received.
		manager.updateTask(sessionId, taskId, BaseWrapper.encodeString(shortName), BaseWrapper.encodeString(name), BaseWrapper.encodeString(description), hrs, mns, deadline, categoryId, priorityId, parentTaskId, handlerUserId, sendMail);
	}

	/**
	 * Create task
	 * @param sessionId session id
	 * @param parentTaskId parent task id
	 * @param userId user id
	 * @param categoryId category id
	 * @param name task name
	 * @return  task id
	 * @throws GranException
	 */
	public String createTask(String sessionId, String parentTaskId, String userId, String categoryId, String name) throws  GranException {
		// Only the name is encoded. parentTaskId, userId and categoryId are forwarded unchanged.
		return manager.createTask(sessionId, parentTaskId, userId, categoryId,BaseWrapper.encodeString(name));
	}

	/**
	 * Delete task
	 * @param sessionId session id
	 * @param taskId task id
	 * @throws GranException
	 */
	public void deleteTask(String sessionId, String taskId) throws GranException {
		manager.deleteTask(sessionId, taskId);
	}

	/**
	 * Get task id by name
	 * @param sessionId session id
	 * @param taskName  task name
	 * @return task id
	 * @throws GranException
	 */
	public String findTaskIdByName(String sessionId, String taskName) throws GranException {
		return manager.findTaskIdByName(sessionId, BaseWrapper.encodeString(taskName));
	}


	/**
	 * Finds tasks in chain between startTaskId and stopTaskId
	 * @param sessionId session id
	 * @param startTaskId start point
	 * @param stopTaskId end point
	 * @return chain of tasks
	 * @throws GranException GranException
	 */
	public TaskBean[] getTaskChain(String sessionId, String startTaskId, String stopTaskId) throws GranException {
		// A LinkedList keeps the chain in the order the manager returned it.
		List<TaskBean> list = new LinkedList<TaskBean>();
		for (SecuredTaskBean t: manager.getTaskChain(sessionId, startTaskId, stopTaskId)) {
			list.add(t.getSOAP());
		}		
		// An empty chain yields an empty array.
		return list.toArray(new TaskBean[0]);
	}	
	
	/**
	 * Returns set of allowed children tasks of the specified task
	 * @param sessionId session id
	 * @param taskId id of current task
	 * @return set of tasks
	 * @throws GranException unexpected error in method
	 */	
	public TaskBean[] getAllowedChildrenSet(String sessionId, String taskId) throws GranException {
		// A HashSet drops beans that TaskBean.equals treats as equal and does not keep the
		// manager's order, so the returned array has no defined order.
		Set<TaskBean> set = new HashSet<TaskBean>();
		for (SecuredTaskBean t: manager.getAllowedChildrenSet(sessionId, taskId)) {
			set.add(t.getSOAP());
		}
		return set.toArray(new TaskBean[0]);		
	}

	/**
	 * Returns set of allowed children tasks of the specified task with their subtasks
	 * @param sessionId session id
	 * @param taskId id of current task
	 * @return set of tasks
	 * @throws GranException unexpected error in method
	 */	
	public TaskBean[] getAllowedChildrenWithSubtasksSet(String sessionId, String taskId) throws GranException {
		Set<TaskBean> set = new HashSet<TaskBean>();
		for (SecuredTaskBean t: manager.getAllowedChildrenWithSubtasksSet(sessionId, taskId)) {
			set.add(t.getSOAP());
		}
		return set.toArray(new TaskBean[0]);		
	}	
	
	/** Get project name of one specified task by his id
	 * @param sessionId session id
	 * @param taskId task id
	 * @return  project name
	 * @throws GranException
	 */
	public String getProjectName(String sessionId, String taskId) throws GranException {
		return manager.getProjectName(sessionId, taskId);
	}

	/** Get task id by quick go value
	 * @param sessionId session id
	 * @param quickGo quick go value
	 * @return task id
	 * @throws GranException
	 */
	public String findTaskIdByQuickGo(String sessionId, String quickGo) throws GranException {
		return manager.findTaskIdByQuickGo(sessionId,quickGo);
	}


	/** Method receive information for all root tasks.
	 * @param sessionId session id
	 * @return list of root tasks
	 * @throws GranException
	 */
	public TaskBean[] getProjectList(String sessionId) throws GranException {
		List<TaskBean> list =  new ArrayList<TaskBean>();
		for (SecuredTaskBean t: manager.getProjectList(sessionId)) {
			list.add(t.getSOAP());
		}
		return list.toArray(new TaskBean[0]);
	}

	/** Get task list
	 *
	 * @param sessionId session id 
	 * @param taskId task id
	 * @param filterId filter id
	 * @param withUdf with udf
	 * @param pageNumber page number
	 * @param keyword key word for query
	 * @param order sort order
	 * @return task list
	 * @throws GranException
	 */
	public TaskSliderBean getTaskList(String sessionId, String taskId, String filterId, boolean withUdf, int pageNumber, String keyword, String order) throws GranException {
		// The keyword is encoded before it is passed on. The slider's keyword is then copied back
		// below in whatever form the manager reports it.
		Slider<SecuredTaskBean> slider = manager.getTaskList(sessionId, taskId, filterId, withUdf, pageNumber, BaseWrapper.encodeString(keyword), order);

		TaskSliderBean tasksliderbean = new TaskSliderBean();
		tasksliderbean.setPage(slider.getPage());
		tasksliderbean.setKeyword(slider.getKeyword());
		tasksliderbean.setPageSize(slider.getPageSize());
		tasksliderbean.setSortOrder(slider.getSortorder());
		tasksliderbean.setId(slider.getId());
		ArrayList<TaskBean> list =  new ArrayList<TaskBean>();
		// Only the tasks of the requested page are converted. The fields set above describe where
		// this page sits.
		for (SecuredTaskBean t: slider.getCol()) {
			list.add(t.getSOAP());
		}
        tasksliderbean.setTasks( list.toArray( new TaskBean[0] ) );
		return  tasksliderbean;
	}

    /**
     * Returns tasks, similar to the selected one with corrisponding ratings
     * @param sessionId session id
     * @param taskId current task id
     * @return similar tasks
     * @throws GranException
     */
    public SimilarTaskBean findSimilarImpl(String sessionId, String taskId) throws GranException {
        SimilarTaskBean simBean = new SimilarTaskBean();
		// TreeMap keys are unique and ascending, so there is at most one task per rating value.
		// values() walks the tasks in the same order as keySet().
		TreeMap<Float, SecuredTaskBean> similar = manager.findSimilar(sessionId, taskId);
        // On an empty map the bean is returned with ratings and tasks never set.
        if (!similar.isEmpty()) {
		    Float[] keys = similar.keySet().toArray(new Float[0]);
            float[] ratings = new float[keys.length];
            // ratings[i] is the score of tasks[i]. For example, keys 0.2 and 0.7 give ratings
            // {0.2, 0.7}, paired with their tasks in that order.
            for (int i = 0; i < keys.length; i++) {
                ratings[i] = keys[i].floatValue();
            }
	        ArrayList<TaskBean> list =  new ArrayList<TaskBean>();
	        for (SecuredTaskBean t: similar.values()) {
	            list.add(t.getSOAP());
	        }
            simBean.setRatings(ratings);
            simBean.setTasks(list.toArray( new TaskBean[0] ) );
        }
          return simBean;
    }


	/**
	 * Must run before any service method, because every method dereferences manager without a null
	 * check.
	 */
	private  final void init() {
        manager = AdapterManager.getInstance().getSecuredTaskAdapterManager();
		
	}

	
	public Task() {
		init();
	}
}
