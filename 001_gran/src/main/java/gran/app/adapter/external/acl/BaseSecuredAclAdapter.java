/*
 * Reads task access data from TaskCacheManager or Hibernate and turns ids into secured beans tied
 * to the caller's session context. The user and prstatus lookups resolve each id through the
 * secured find adapter manager. They collect the results in a TreeSet, so the output is sorted and
 * free of duplicates before it is copied to an ArrayList. Delete and update each open their own
 * Hibernate session and transaction, and they invalidate the task's ACL cache entry only after
 * committing and closing the session. The chain result passed in by the manager is never read
 * here.
 */
package gran.app.adapter.external.acl;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.SecuredAclAdapter;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.exception.CantDeleteAclException;
import gran.exception.GranException;
import gran.exception.UserException;
import gran.model.Acl;
import gran.model.Prstatus;
import gran.secured.SecuredAclBean;
import gran.secured.SecuredUserBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

@SuppressWarnings("unchecked")
public class BaseSecuredAclAdapter implements SecuredAclAdapter
{

    /**
     * Needs no setup, so it always reports success.
     */
    public boolean init()
    {
        return true;
    }

    public String getDescription()
    {
        return "Secured ACL Kernel Adapter";
    }

    /**
     * Collects the ACLs of every task in the id chain returned by getTaskIdChain(null), with one
     * cacheable query per task id. Each ACL is wrapped in a SecuredAclBean bound to the caller's
     * session context.
     */
    public ArrayList getAclListImpl(String sessionid, String taskid, ArrayList aclist) throws GranException
    {
        SessionContext sc = SessionManager.getInstance().getSessionContext(sessionid);
        try
        {
            ArrayList retlist = new ArrayList();
            TaskCacheItem tci = TaskCacheManager.getInstance().find(taskid);
            Session sess = Config.getInstance().getSessionFactory().openSession();
            try
            {
                for(Iterator it = tci.getTaskIdChain(null).iterator(); it.hasNext(); )
                {
                String tid = (String)it.next();
                for(Iterator it2 = sess.createQuery("select acl from acl in class gran.model.Acl where acl.task=?")
                        .setString(0, tid).setCacheable(true).list().iterator(); it2.hasNext(); )
                {
                    Acl c = (Acl)it2.next();
                    // Fully loads the ACL while the session is still open, because the finally
                    // block closes the session before the beans are used.
                    Hibernate.initialize(c);
                    retlist.add(new SecuredAclBean(c, sc));
                }
                }
            }
            catch (Exception ex)
            {
                throw new GranException(ex);
            }
            finally
            {
                // Runs whether or not the query loop fails, and retlist is returned only after the
                // close.
                sess.close();
            }
            return retlist;
        }
        catch (Exception e)
        {
            throw new GranException(e);
        }
    }

    /**
     * Runs the whole manager chain for the task's allowed users, then uses equals to check whether
     * a new SecuredUserBean for userid is among them. The allowed flag passed in is ignored.
     */
    public boolean isAllowedImpl(String sessionid, String taskid, String userid, boolean allowed) throws GranException
    {
        SessionContext sc = SessionManager.getInstance().getSessionContext(sessionid);
        SecuredUserBean sb = new SecuredUserBean(userid, sc);
        return AdapterManager.getInstance().getSecuredAclAdapterManager().getAllowedUserList(sessionid, taskid).contains(sb);
    }

    /**
     * The task cache supplies the allowed user ids, and each id becomes a user bean through the
     * find adapter manager. The TreeSet orders the beans and drops duplicates by their natural
     * ordering.
     */
    public ArrayList getAllowedUserListImpl(String sessionid, String taskid, ArrayList al) throws GranException
    {
       TreeSet users = TaskCacheManager.getInstance().find(taskid).getAllowedUsers();
       TreeSet ret=new TreeSet();

       for(Iterator i = users.iterator(); i.hasNext(); ) {
         ret.add(AdapterManager.getInstance().getSecuredFindAdapterManager().findUserById(sessionid, i.next().toString()));
       }
       return new ArrayList(ret);
    }

	public ArrayList getViewableUserListImpl(String sessionid, String taskid, boolean active, ArrayList al) throws GranException  {
	 	
       TreeSet users = TaskCacheManager.getInstance().find(taskid).getAllowedUsers();
       List used = TaskCacheManager.getInstance().getUsedUsersIdList(taskid);
       // Adds the ids of users already used on the task to the allowed ids, so a user who is in
       // both appears only once.
       users.addAll(used);
       TreeSet ret=new TreeSet();
       
       for(Iterator i = users.iterator(); i.hasNext(); ) {
           SecuredUserBean ub = (SecuredUserBean)AdapterManager.getInstance().getSecuredFindAdapterManager().findUserById(sessionid, i.next().toString());
           // When active is false every user is kept; when it is true only users whose isActive()
           // holds are kept.
           if(!active || ub.isActive()) ret.add(ub);
       }
       return new ArrayList(ret);
    }


    /**
     * Deletes one ACL in its own transaction. It keeps the ACL's task id so that task's cache
     * entry can be dropped after the commit.
     */
    public void deleteAclImpl(String sessionid, String id) throws GranException
    {
        Set invalidated = new TreeSet();
        try {
        Session sess = Config.getInstance().getSessionFactory().openSession();
        try {
        Transaction tr = sess.beginTransaction();
        try {
            Acl acl = (Acl)sess.load(Acl.class, id);
            String taskid = acl.getTask().getId();
            sess.delete(acl);
            invalidated.add(taskid);
       } catch (Exception ex) {//Undo everything...

           // A failure while loading or deleting rolls back and is reported as
           // CantDeleteAclException, so commit is reached only on success.
           tr.rollback();
           throw new CantDeleteAclException(ex);
       } 
       tr.commit();
        } finally {
            sess.close();
        }
        }
        catch(UserException ue) {throw ue;}
        catch (Exception e) {
            // A UserException passes through unchanged from the catch above; any other exception
            // is rewrapped with only its message text.
            throw new GranException(e.getMessage());
        }
        // Runs only after the commit and the session close, so a failed delete leaves the cache
        // untouched.
        Iterator it = invalidated.iterator();
        while(it.hasNext())
            TaskCacheManager.getInstance().invalidateAcl(it.next().toString());
    }

    
    public String createAclImpl(String sessionId, String taskId, String userId) throws GranException
    {

        // The manager has already checked permissions. The plain ACL adapter creates the record,
        // getting the caller's user id from the session as its third argument, and its result is
        // returned.
        return AdapterManager.getInstance().getAclAdapterManager().createAcl(taskId, userId, SessionManager.getInstance().getSessionContext(sessionId).getUserId());
    }

    /**
     * Loads the ACL, points it at the Prstatus loaded by prstatusid, sets override (which may be
     * null), then flushes, saves and commits. Any error rolls back.
     */
    public void updateAclImpl(String sessionid, String aclid, String prstatusid, Integer override) throws GranException
    {
        String taskid = null;
        try {
        Session sess = Config.getInstance().getSessionFactory().openSession();
        Transaction tr = sess.beginTransaction();
        try {
            Acl acl = (Acl)sess.load(Acl.class, aclid);
             taskid = acl.getTask().getId();
             acl.setPrstatus((Prstatus)sess.load(Prstatus.class, prstatusid));
             acl.setOverride(override);
             sess.flush();
             sess.save(acl);
             tr.commit();
       } catch (Exception ex) {//Undo everything...

           tr.rollback();
           throw new GranException(ex);
       } finally {
            sess.close();
      }
      // taskid is set only once the ACL has loaded, and this line runs only after a commit, so the
      // cache is refreshed only for successful updates.
      if(taskid!=null) TaskCacheManager.getInstance().invalidateAcl(taskid);
        }
           
        catch (Exception e) {
            throw new GranException(e);
        }
    }

    public ArrayList getAllowedPrstatusListImpl(String sessionid, String task, String user, ArrayList al) throws GranException
    {
          // The cache supplies the prstatus ids this user may hold on the task. Each id is
          // resolved on its own, then sorted and deduplicated by the TreeSet.
          ArrayList prstatusIds=TaskCacheManager.getInstance().find(task).getAllowedPrstatuses(user);
          TreeSet ret= new TreeSet();
          
			for(Iterator i=prstatusIds.iterator();i.hasNext(); )
			{
				String prstatusId = ( String)i.next();
				ret.add(AdapterManager.getInstance().getSecuredFindAdapterManager().findPrstatusById(sessionid, prstatusId));
			}
			return new ArrayList(ret);
    }

}
