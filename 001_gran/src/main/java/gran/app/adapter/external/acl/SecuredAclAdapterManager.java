/*
 * Serves as the entry point for secured ACL operations. Each public method checks its arguments,
 * checks permissions for create, update and delete, then passes the call along the chain of
 * SecuredAclAdapter objects in acla. Query methods give each adapter the previous adapter's result
 * and return what the last adapter produced, so an empty chain yields null, or false for
 * isAllowed. The caller's identity and rights come from the SessionContext that SessionManager
 * holds for the session id. Before any adapter runs, the ACL being changed is looked up through
 * the secured find adapter manager. acla is set only in the constructor.
 */
package gran.app.adapter.external.acl;

import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.SecuredAclAdapter;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.Action;
import gran.exception.AccessDeniedException;
import gran.exception.GranException;
import gran.exception.InvalidParameterException;
import gran.secured.SecuredAclBean;
import gran.tools.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class SecuredAclAdapterManager
{
    private static transient Logger logger = new Logger("SecuredAclAdapterManager");




     /**
      * Holds the adapters in call order. Every public method iterates over it, so it must be
      * non-null before any call.
      */
     private ArrayList acla;

    /**
     * Throws InvalidParameterException on a null session or task id, then threads the result
     * through the chain and returns the last adapter's list.
     */
    public ArrayList getAclList(String sessionId, String taskId) throws GranException {
       logger.call("getAclList");
       if (sessionId == null) throw new InvalidParameterException(getClass().getName(), "getAclList", "sessionId", SessionManager.getInstance().getSessionContext(sessionId).getUserId());
   	   if (taskId == null) throw new InvalidParameterException(getClass().getName(), "getAclList", "taskId", SessionManager.getInstance().getSessionContext(sessionId).getUserId());

      
      
       ArrayList result = null;
       for(Iterator iter = acla.iterator(); iter.hasNext(); )
       {
           SecuredAclAdapter adp = (SecuredAclAdapter)iter.next();
           result = adp.getAclListImpl(sessionId, taskId, result);
       }
       return result;
    }
    
    
    /**
     * Each adapter receives the previous answer, starting from false, and the last adapter's
     * answer is returned.
     */
    public boolean isAllowed(String sessionId, String taskId, String userId) throws GranException
    {
       logger.call("isAllowed");

    	   if (sessionId == null) throw new InvalidParameterException(getClass().getName(), "isAllowed", "sessionId", SessionManager.getInstance().getSessionContext(sessionId).getUserId());
    	   if (taskId == null) throw new InvalidParameterException(getClass().getName(), "isAllowed", "taskId", SessionManager.getInstance().getSessionContext(sessionId).getUserId());
    	   if (userId == null) throw new InvalidParameterException(getClass().getName(), "isAllowed", "userId", SessionManager.getInstance().getSessionContext(sessionId).getUserId());
       
       
       
       boolean result = false;
       for(Iterator iter = acla.iterator(); iter.hasNext(); )
       {
           SecuredAclAdapter adp = (SecuredAclAdapter)iter.next();
           result = adp.isAllowedImpl(sessionId, taskId, userId, result);
       }
       return result;
    }

    
    
    /**
     * Deletes an ACL after a permission check against the task and user recorded in that ACL.
     */
    public void deleteAcl(String sessionId, String aclId) throws GranException {
       logger.call("deleteAcl");
   	   SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);

       if (sessionId == null) throw new InvalidParameterException(getClass().getName(), "deleteAcl", "sessionId", sc.getUserId());
    		   if (aclId == null) throw new InvalidParameterException(getClass().getName(), "deleteAcl", "aclId", sc.getUserId());
    		   
      
      
       
       SecuredAclBean bean = (SecuredAclBean)AdapterManager.getInstance().getSecuredFindAdapterManager().findAclById(sessionId, aclId);
       // Allowed only when the caller may perform deleteAccessControl on the ACL's task, the ACL
       // does not belong to the caller, and the bean reports canUpdate. For example, a caller who
       // holds the right but targets their own ACL is refused.
       if (!(sc.canAction(Action.deleteAccessControl, bean.getTaskId()) && (!sc.getUserId().equals(bean.getUserId())) ) || !bean.canUpdate())
    	   throw new AccessDeniedException(this.getClass().getName(), "deleteAcl", sc.getUserId());

       //Now do work
      for(Iterator iter = acla.iterator(); iter.hasNext(); ){
        SecuredAclAdapter adp = (SecuredAclAdapter)iter.next();
        // Every adapter is asked to delete, in chain order, and an exception from one stops the
        // rest.
        adp.deleteAclImpl(sessionId, aclId);
      }
       
    }
    
    
    /**
     * Grants userId access to taskId and returns the id produced by the last adapter in the chain.
     */
    public String createAcl(String sessionId, String taskId, String userId) throws GranException
    {
       logger.call("createAcl");
   	   SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
       if (sessionId == null) throw new InvalidParameterException(getClass().getName(), "createAcl", "sessionId", sc.getUserId());
   		   if (taskId == null) throw new InvalidParameterException(getClass().getName(), "createAcl", "taskId", sc.getUserId());
   		   if (userId == null) throw new InvalidParameterException(getClass().getName(), "createAcl", "userId", sc.getUserId());
      
   		   // All four must hold: the caller has createAccessControl on the task, is not granting
   		   // to themself, is allowed by the target user, and is allowed by the task's ACLs.
   		   if (!(sc.canAction(Action.createAccessControl, taskId) &&
    			(!sc.getUserId().equals(userId)) &&
    			sc.allowedByUser(userId) &&
    			sc.allowedByACL(taskId) ) )
    			  throw new AccessDeniedException(this.getClass().getName(), "createAcl", sc.getUserId());

       String r = null;
       for(Iterator iter = acla.iterator(); iter.hasNext(); )
       {
           SecuredAclAdapter adp = (SecuredAclAdapter)iter.next();
           r = adp.createAclImpl(sessionId, taskId, userId);
       }
       return r;
    }
    
    
    
    /**
     * Returns the last adapter's list of users allowed on the task.
     * BaseSecuredAclAdapter.isAllowedImpl calls back into this method.
     */
    public ArrayList getAllowedUserList(String sessionId, String taskId) throws GranException
    {
   		logger.call("getAllowedUserList");
       SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
   		if (sessionId == null) throw new InvalidParameterException(getClass().getName(), "getAllowedUserList", "sessionId", sc.getUserId());
   		if (taskId == null) throw new InvalidParameterException(getClass().getName(), "getAllowedUserList", "taskId", sc.getUserId());
          ArrayList r = null;
       for(Iterator iter = acla.iterator(); iter.hasNext(); )
       {
           SecuredAclAdapter adp = (SecuredAclAdapter)iter.next();
           r = adp.getAllowedUserListImpl(sessionId, taskId, r);
       }
       return r;
    }
    
    
    
    /**
     * Changes an ACL's prstatus and override after looking the ACL up and checking permissions.
     */
    public void updateAcl(String sessionId, String aclId, String prstatusId, Integer override) throws GranException
    {
   		 logger.call("updateAcl");
         SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
   		  if (sessionId == null) throw new InvalidParameterException(getClass().getName(), "updateAcl", "sessionId", sc.getUserId());
   		   if (aclId == null) throw new InvalidParameterException(getClass().getName(), "updateAcl", "aclId", sc.getUserId());
   		 if (prstatusId == null) throw new InvalidParameterException(getClass().getName(), "updateAcl", "prstatusId", sc.getUserId());
      
       
   		SecuredAclBean bean = (SecuredAclBean)AdapterManager.getInstance().getSecuredFindAdapterManager().findAclById(sessionId, aclId);
		    // Requires createAccessControl on the ACL's task, that the ACL is not the caller's
		    // own, and that the bean reports canUpdate.
		    if (!(sc.canAction(Action.createAccessControl, bean.getTaskId()) && (!sc.getUserId().equals(bean.getUserId())) ) || !bean.canUpdate()) throw new AccessDeniedException(this.getClass().getName(), "updateAcl", sc.getUserId());

		    for(Iterator iter = acla.iterator(); iter.hasNext(); )
       {
           SecuredAclAdapter adp = (SecuredAclAdapter)iter.next();
           adp.updateAclImpl(sessionId, aclId, prstatusId, override);
       }
    }
    
    
    
    /**
     * Lists the prstatuses userId may hold on taskId, as produced by the last adapter.
     */
    public ArrayList getAllowedPrstatusList(String sessionId, String taskId, String userId) throws GranException
    {
   		 logger.call("getAllowedPrstatusList");
        SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
   		 if (sessionId == null) throw new InvalidParameterException(getClass().getName(), "getAllowedPrstatusList", "sessionId", sc.getUserId());
   		 if (taskId == null) throw new InvalidParameterException(getClass().getName(), "getAllowedPrstatusList", "taskId", sc.getUserId());
   		 if (userId == null) throw new InvalidParameterException(getClass().getName(), "getAllowedPrstatusList", "userId", sc.getUserId());
       ArrayList r = null;
       for(Iterator iter = acla.iterator(); iter.hasNext(); )
       {
           SecuredAclAdapter adp = (SecuredAclAdapter)iter.next();
           r = adp.getAllowedPrstatusListImpl(sessionId, taskId, userId, r);
       }
       return r;
    }


	/**
	 * Lists the users visible on the task; when active is true, the adapter drops inactive users.
	 */
	public ArrayList getViewableUserList(String sessionId, String taskId, boolean active) throws GranException {
  		 logger.call("getViewableUserList");
   		 SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
   		 if (sessionId == null) throw new InvalidParameterException(getClass().getName(), "getViewableUserList", "sessionId", sc.getUserId());
   		 if (taskId == null) throw new InvalidParameterException(getClass().getName(), "getViewableUserList", "taskId", sc.getUserId());
   		       ArrayList r = null;
       for(Iterator iter = acla.iterator(); iter.hasNext(); )
       {
           SecuredAclAdapter adp = (SecuredAclAdapter)iter.next();
           r = adp.getViewableUserListImpl(sessionId, taskId, active, r);
       }
       return r;
    }

	 /**
	  * Called only from the constructor.
	  */
	 private final void clearAcla() {acla=null;}
	   
	    
	    
	    
	    
	    /**
	     * The given list becomes the chain, and its order decides both the order in which adapters
	     * are called and whose result is returned.
	     */
	    public SecuredAclAdapterManager(ArrayList al)
	     {
	         clearAcla();
	         this.acla=al;
	     }

}
