package com.vallalio.soap.service;

import com.vallalio.soap.bean.EmailTypeBean;
import com.vallalio.soap.bean.UserBean;
import com.vallalio.soap.bean.UserSliderBean;

import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.user.SecuredUserAdapterManager;
import gran.app.slider.Slider;
import gran.exception.GranException;
import gran.secured.SecuredEmailTypeBean;
import gran.secured.SecuredUserBean;
import gran.tools.BaseWrapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *  Вебсервис для работы с пользователями
 */
public class User {
	
	/**
	 * Set by init in the constructor and never reassigned afterwards.
	 */
	private SecuredUserAdapterManager manager; 

	/**
	 * Create new user
	 * @param sessionId session id
	 * @param parentUserId parent user id
	 * @param login user login
	 * @param name user name
	 * @param prstatusId new projectRole id
	 * @return new user id
	 * @throws GranException unexpected error in method
	 */
	public String createUser(String sessionId, String parentUserId, String login, String name, String prstatusId) throws GranException {
		// login and name are encoded. parentUserId and prstatusId are forwarded unchanged.
		return manager.createUser(sessionId, parentUserId, BaseWrapper.encodeString(login), BaseWrapper.encodeString(name), prstatusId);
	}

	
	/** Delete user
	 *
	 * @param sessionId session id
	 * @param userId user id
	 * @throws GranException unexpected error in method
	 */

	public void deleteUser(String sessionId, String userId) throws GranException {
		manager.deleteUser(sessionId, userId);
	}
	/**
	 * Changes password of user
	 * @param sessionId session id
	 * @param userId user id
	 * @param password1 new password
	 * @param password2 new password repeated
	 * @throws GranException unexpected error in method
	 */

	public void changePassword(String sessionId, String userId, String password1, String password2) throws GranException {
		// Both copies are encoded identically and passed on. This method does not compare them
		// itself.
		manager.changePassword(sessionId, userId, BaseWrapper.encodeString(password1), BaseWrapper.encodeString(password2));
	}

	/**
	 * Update user
	 *
	 * @param sessionId  session id
	 * @param userId user id
	 * @param login user login
	 * @param name user name
	 * @param tel user phone
	 * @param email user email
	 * @param smsmail user smsmail
	 * @param prstatusId user projectrole id
	 * @param managerId user manager
	 * @param timezone user timezone id
	 * @param locale user locale
	 * @param company user company
	 * @param emailTypeId email type id
	 * @param taskId default task id
	 * @param expire expire date text
	 * @param expiredate expire date text for input box
	 * @param active true - user is active, false - user is inactive
	 * @throws GranException unexpected error in method
	 */

	public void updateUser(String sessionId, String userId, String login, String name, String tel, String email, String smsmail, String prstatusId, String managerId, String timezone, String locale, String company, String emailTypeId, String taskId, String expire, String expiredate, boolean active) throws GranException {
		// The free-text fields login, name, tel, email, smsmail and company are encoded. Ids,
		// timezone, locale and both expire texts are forwarded as received.
		manager.updateUser(sessionId, userId, BaseWrapper.encodeString(login), BaseWrapper.encodeString(name), BaseWrapper.encodeString(tel), BaseWrapper.encodeString(email), BaseWrapper.encodeString(smsmail), prstatusId,  managerId, timezone, locale, BaseWrapper.encodeString(company), emailTypeId, taskId, expire, expiredate, active);
	}


	/**
	 * Get managers list for a particular user
	 *
	 * @param sessionId  session id
	 * @param userId  user id
	 * @param loggedUserId  logged user id
	 * @return  user list
	 * @throws GranException unexpected error in method
	 */

	public UserBean[] getPossibleManagerList(String sessionId, String userId, String loggedUserId) throws GranException {
		List<UserBean> list =  new ArrayList<UserBean>();
		// Both userId and loggedUserId are forwarded, so the list depends on the pair and not on
		// the session alone.
		for (SecuredUserBean t: manager.getPossibleManagerList(sessionId, userId, loggedUserId)) {
			list.add(t.getSOAP());
		}
		// An empty result comes back as an empty array.
		return list.toArray(new UserBean[0]);
	}

	/**
	 * Check permission to see information about target user
	 * @param sessionId  session id
	 * @param userId  userid
	 * @return  true if user get full information about another user
	 * @throws GranException unexpected error
	 */
	
	public boolean viewUserAllowed(String sessionId, String userId) throws GranException {
		return manager.viewUserAllowed(sessionId, userId);
	}

	/**
	 *  Returns list of users by specified user id
	 * 
	 * @param sessionId  session id
	 * @param userId  user id
	 * @return  user list
	 * @throws GranException unexpected error in method
	 */
	public UserBean[] getUserAndChildrenList(String sessionId, String userId) throws GranException {
		// ArrayList keeps the manager's order of the user and its children.
		ArrayList<UserBean> list =  new ArrayList<UserBean>();
		for (SecuredUserBean u: manager.getUserAndChildrenList(sessionId, userId)) {
			list.add(u.getSOAP());
		}
		return list.toArray(new UserBean[0]);
	}

	/**
	 * Check user for children
	 * 
	 * @param sessionId  session id
	 * @param userId  user id
	 * @return true - if specified user has children, false - otherwise
	 * @throws GranException unexpected error in method
	 */
	
	public boolean hasChildren(String sessionId, String userId) throws GranException {
		return manager.hasChildren(sessionId, userId);
	}

	/**
	 * Get email types
	 * 
	 * @param sessionId session id
	 * @return email types list
	 * @throws GranException unexpected error in method
	 */

	public EmailTypeBean[] getEmailTypeList(String sessionId) throws GranException {
		ArrayList<EmailTypeBean> list =  new ArrayList<EmailTypeBean>();
		for (SecuredEmailTypeBean e: manager.getEmailTypeList(sessionId)) {
			list.add(e.getSOAP());
		}
		// No email types yields an empty array.
		return list.toArray(new EmailTypeBean[0]);
	}
	
	/**
	 * Find user id by email, name and project
	 *
	 * @param sessionId session id
	 * @param email email address
	 * @param name user name
	 * @param taskId task id
	 * @return user id
	 * @throws GranException unexpected error in method
	 */

	public String findUserIdByEmailNameProject(String sessionId, String email, String name, String taskId) throws GranException {
		// email and name are encoded. taskId is forwarded unchanged.
		return manager.findUserIdByEmailNameProject(sessionId, BaseWrapper.encodeString(email), BaseWrapper.encodeString(name), taskId);
	}
	
	/**
	 * Get user chain
	 *
	 * @param sessionid user session id
	 * @param stopUserId  user id where the chain stops
	 * @return user chain
	 * @throws GranException unexpected error in method
	 */

	public UserBean[] getUserChain(String sessionid, String stopUserId) throws GranException {
		// A LinkedList keeps the chain in the manager's order. There is no start id, only the stop
		// id.
		List<UserBean> list = new LinkedList<UserBean>();
		for (SecuredUserBean t: manager.getUserChain(sessionid,stopUserId)) {
			list.add(t.getSOAP());
		}		
		return list.toArray(new UserBean[0]);
	}

 	/**
	 * Authenticate user
	 * @param login user login
	 * @param password user password
	 * @return session id
	 * @throws GranException un expected error in method
	 */

	public String authenticate(String login, String password) throws GranException {
		// The only method here that takes no session id. Its result is the sessionId every other
		// method expects. Login and password are both encoded before the check.
		return manager.authenticate(BaseWrapper.encodeString(login), BaseWrapper.encodeString(password));
	}

	/**
	 * Receive user id by it's session id
	 *
	 * @param sessionId session id
	 * @throws GranException  unexpected error in method
	 * @return user id
	 */

	public String getUserId(String sessionId) throws GranException {
		return manager.getUserId(sessionId);
	}


	/**
	 * Returns expire date for user
	 * @param sessionId current session id
	 * @param userId user id
	 * @throws GranException on unexpected error
	 * @return expire date
	*/


	public long getExpireDate(String sessionId, String userId) throws GranException {
		return manager.getExpireDate(sessionId, userId);
	}
	

	/**
	 * Set new maximum children limit.
	 *
	 * @param sessionId current session id
	 * @param userId user id
	 * @param count new maximum children limit
	 * @throws GranException un expected error in method
	 */
	
	public void setMaximumChildrenAllowed(String sessionId, String userId, Integer count) throws GranException {
		// count is an Integer and is forwarded without unboxing, so a null count reaches the
		// manager as null.
		manager.setMaximumChildrenAllowed(sessionId, userId, count);
	}

	/**
	 * Returns amount of allowable users of specified userId
	 * @param sessionId  current session id
	 * @param parentUserId current userId
	 * @return amount of allowable users
	 * @throws GranException unexpected error in method
	 */
	
	public int getAllowableUserQty(String sessionId, String parentUserId) throws GranException {
		// The limit is keyed by the parent user, not by the session's user.
		return manager.getAllowableUserQty(sessionId, parentUserId);
	}
	
	/**
	 *
	 * @param sessionId session id
	 * @param userId user id
	 * @return user is active status
	 * @throws GranException
	 */
	
	public boolean getActive(String sessionId, String userId) throws GranException {
		return manager.getActive(sessionId, userId);
	}
	
	
	/**
	 * Method receive information for all users with slider.
	 * @param sessionId current session id
	 * @param managerId manager id to select list users
	 * @param page number of page in slider (current number)
	 * @throws GranException
	 * @return list of users
	 */
	public UserSliderBean getUserList(String sessionId, String managerId, int page) throws GranException {
		// page goes straight to the manager with no range check here, so zero or negative values
		// reach it unchanged.
		Slider<SecuredUserBean> slider = manager.getUserList(sessionId, managerId, page);
		UserSliderBean usersliderbean = new UserSliderBean();
		usersliderbean.setId(slider.getId());
		usersliderbean.setKeyword(slider.getKeyword());
		usersliderbean.setPage(slider.getPage());
		usersliderbean.setPageSize(slider.getPageSize());
		usersliderbean.setSortOrder(slider.getSortorder());
		ArrayList<UserBean> list =  new ArrayList<UserBean>();
		// Only the users of the requested page are converted.
		for (SecuredUserBean u: slider.getCol()) {
			list.add(u.getSOAP());
		}
		// An empty page comes back as an empty array.
		usersliderbean.setUsers( list.toArray( new UserBean[0] ) );
		return  usersliderbean;
	}


	private  final void init() {
        manager = AdapterManager.getInstance().getSecuredUserAdapterManager();	
		
	}

	
	public User() {
		init();
	}
}
