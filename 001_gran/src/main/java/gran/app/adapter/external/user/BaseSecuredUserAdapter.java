/*
 * Manages user accounts on behalf of a session: creating, updating, deleting and authenticating
 * users, walking the manager hierarchy, and checking licence and child quotas. Writes go through
 * short Hibernate sessions that are opened, committed or rolled back, and closed within each
 * method, after which the user cache is invalidated so later reads see the change. Reads of the
 * hierarchy come mostly from the user cache, and permission decisions come from the caller's
 * session context. Several methods call back through the adapter manager (quota, expiry, active
 * flag), so the secured checks here depend on those adapters returning consistent data.
 */
package gran.app.adapter.external.user;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;

public class BaseSecuredUserAdapter implements gran.app.adapter.external.SecuredUserAdapter{
    
    public boolean init()
    {
        return true;
    }
    
    public String getDescription()
    {
        return "Base User Kernel Adapter";
    }

    /**
     * Returns the new user id, or null when the session may not act under the parent or the
     * requested prstatus is neither the parent's own nor one below it. The parent is read from the
     * cache, so it must already exist there.
     */
    public String createUserImpl(String sessionId, String parent, 
                                        String login, String name, 
                                        String prstatus, String result)
        throws gran.exception.GranException
    {
        gran.app.session.SessionContext sc;
        sc = gran.app.session.SessionManager.getInstance().getSessionContext(sessionId);
        String userid = null;
        gran.cache.UserCacheItem uci = gran.cache.UserCacheManager.getInstance().find(parent);
        gran.model.User parentUser = uci.getUser();
        // check if it's allowed to create user under parent
        boolean allow = sc.allowedByUser(parent);
        if(allow) {
            // check if prstatus is allowed: the parent prstatus or one of its children
            java.util.ArrayList prstatuslist = gran.app.adapter.AdapterManager.getInstance().getSecuredPrstatusAdapterManager().getAllChildrenPrstatusList(sessionId,parentUser.getPrstatus().getId());
            gran.secured.SecuredPrstatusBean prsb = gran.app.adapter.AdapterManager.getInstance().getSecuredFindAdapterManager().findPrstatusById(sessionId,prstatus);
            // The requested prstatus is accepted if it is in the parent's descendant prstatus list
            // or has the same id as the parent's prstatus; contains relies on the bean's equals.
            allow = (prstatuslist.contains(prsb) || prsb.getId().equals(parentUser.getPrstatus().getId()))? true:false;
        }
        // Even when not allowed, a transaction is opened, the prstatus is loaded and an empty
        // commit is made, so an unknown prstatus id still fails with CantCreateUserException
        // rather than returning null.
        try{
            net.sf.hibernate.Session sess = gran.app.Config.getInstance().getSessionFactory()
                                            .openSession();
            net.sf.hibernate.Transaction tr = sess.beginTransaction();
            gran.model.User u = null;
            try {
                gran.model.Prstatus prstatusObj = (gran.model.Prstatus)sess.load(gran.model.Prstatus.class,prstatus);
                if(allow) {
                    // The Hibernate UUID hex generator is called with null session and object
                    // because it does not need either to build an id.
                    userid = (String)new net.sf.hibernate.id.UUIDHexGenerator().generate(null,null);
                    u = new gran.model.User(userid, login,  name,
                                            prstatusObj, parentUser);
                    // take company from the parent
                    if(sc.canAction(gran.cache.Action.editUserCompany))
                        u.setCompany(parentUser.getCompany());
                    u.setLocale(parentUser.getLocale());
                    u.setTimezone(parentUser.getTimezone());
                    // New users get the email type with id "1" and may not have children (child
                    // allowed 0) until changed through setMaximumChildrenAllowedImpl.
                    u.setEmailType((gran.model.EmailType)sess.load(gran.model.EmailType.class,"1"));
                    u.setActive(new Integer(1)); //isactive by default
                    u.setChildAllowed(new Integer(0));
                    sess.save(u);
                    // Flush before commit so constraint errors surface inside the try and trigger
                    // the rollback and CantCreateUserException.
                    sess.flush();
                }
                tr.commit();
            } catch(Exception ex) {
                tr.rollback();
                throw new gran.exception.CantCreateUserException(ex);
            } finally {
                sess.close();
            }
            // The password is set only after the user row is committed, because the auth adapter
            // receives the saved user object. It is "p" followed by the hex of a random 64-bit
            // value, for example "p1a2b3c" for a value of 0x1a2b3c.
            if(allow){// random user password
                java.security.SecureRandom random = new java.security.SecureRandom();
                String pwd = new StringBuffer("p").append(Long.toHexString(random.nextLong()))
                            .toString();
                gran.app.adapter.AdapterManager.getInstance().getAuthAdapterManager().changePassword(u,pwd);
                // The parents' cached child lists are stale after an insert, so both the user and
                // its ancestors are invalidated.
                gran.cache.UserCacheManager.getInstance().invalidateUserAndParents(u.getId());
                return (u.getId());
            } 
            return null;
        } catch(gran.exception.UserException ex) {
            throw ex;
        } catch(Exception ex) {
            throw new gran.exception.GranException(ex);
        }
    }
    
    public void deleteUserImpl(String sessionId, String id)
        throws gran.exception.GranException
    {
        // The direct access list is read before the user is removed, because the ACL entries it
        // reports are no longer found once the user is gone. Each entry's string form is then used
        // as a task id to drop that task's cached ACL.
        java.util.List tasksToRemove = gran.app.adapter.AdapterManager.getInstance()
                .getAclAdapterManager().getDirectAccessList(id);
            removeUser(id);
            if(tasksToRemove != null){
                java.util.Iterator it = tasksToRemove.iterator();
                while(it.hasNext())
                    gran.cache.TaskCacheManager.getInstance()
                        .invalidateAcl(it.next().toString());
            }
    }
    
    /**
     * Removes the user only if it has never logged in and has no email set; otherwise the call
     * does nothing.
     */
    public void cancelUserImpl(String sessionId, String id)
        throws gran.exception.GranException
    {
        gran.app.session.SessionContext sc = gran.app.session.SessionManager.getInstance()
                                        .getSessionContext(sessionId);
        gran.secured.SecuredUserBean sub = new gran.secured.SecuredUserBean(id,sc);
        if( (null == sub.getLastVisited()) && (null == sub.getEmail()))
            removeUser(id);
    }
    
    /**
     * Loads and deletes the user in its own transaction. The cache invalidation sits in finally,
     * so the user and its parents are evicted even when the delete fails.
     */
    private final void removeUser(String id) 
        throws gran.exception.GranException
    {
        try{
            net.sf.hibernate.Session sess = gran.app.Config.getInstance()
                            .getSessionFactory().openSession();
            try{
                net.sf.hibernate.Transaction tr = sess.beginTransaction();
                gran.model.User u = null;
                try{
                    u = (gran.model.User)sess.load(gran.model.User.class,id);
                    sess.delete(u);
                    sess.flush();
                }catch(Exception ex){
                    tr.rollback();
                    // If the load itself failed, u is still null and the exception carries an
                    // empty name.
                    String nm = "";
                    if(u!=null)  nm = u.getName();
                    throw new gran.exception.CantDeleteUserException(nm);
                }
                tr.commit();
            }finally{
                sess.close();
                gran.cache.UserCacheManager.getInstance().invalidateUserAndParents(id);
            }
        }catch(gran.exception.UserException e){
            throw e;
        }catch(Exception e){
            throw new gran.exception.GranException(e.getMessage());
        }
        
    }

    /**
     * Only password1 is passed to the auth adapter. Any failure, including a user missing from the
     * cache, is reported as BadPasswordException.
     */
    public void changePasswordImpl(String sessionId, String id, String password1, String password2)
        throws gran.exception.GranException
    {
        try{
            gran.cache.UserCacheItem uci = gran.cache.UserCacheManager.getInstance().find(id);
            gran.model.User u = uci.getUser();
            gran.app.adapter.AdapterManager.getInstance().getAuthAdapterManager().changePassword(u,password1);
        } catch (Exception e) {
            throw new gran.exception.BadPasswordException(e);
        }
    }

    /**
     * Applies the given fields to user id, each guarded by its own action right. A caller without
     * editUserHimself, or editing someone else without editUserChildren, returns silently without
     * changes.
     */
    public void updateUserImpl(String sessionId, String id, String login, String name, 
                                String tel, String email, String smsmail, String prstatus,
                                String manager, String timezone, String locale, String company,
                                String emailType, String taskId, String expire,
                                String expiredate, boolean active)
        throws gran.exception.GranException
    {
        gran.app.session.SessionContext sc;
        sc = gran.app.session.SessionManager.getInstance().getSessionContext(sessionId);
        try {
            gran.model.User u = null;
            // An empty manager string is treated as "no manager", so the comparisons below and the
            // cache choice at the end see null.
            if(manager != null && manager.equals(""))
                manager = null;
            if(!sc.canAction(gran.cache.Action.editUserHimself))
                return;
            if(!(sc.getUserId().equals(id) || sc.canAction(gran.cache.Action.editUserChildren)) )
                return;
            net.sf.hibernate.Session sess = gran.app.Config.getInstance().getSessionFactory().openSession();
            net.sf.hibernate.Transaction tr = sess.beginTransaction();
            // The manager id before the edit is kept to decide afterwards how much of the cache to
            // invalidate.
            String oldManager = null;
            try {
                u = (gran.model.User)sess.load(gran.model.User.class,id);
                if( u.getManager()!=null)
                    oldManager = u.getManager().getId();
                if(  sc.allowedByUser(id) ) { // check if allowed
                    if(sc.canAction(gran.cache.Action.editUserManager) &&
                            ( ( (manager == null) && sc.allowedByUser(id) ) || sc.allowedByUser(manager) ) ) {
                        if(id.equals(manager))
                            throw new gran.exception.GranException("Invalid parent");
                        // a user without a manager stays at the top: any manager allowed here is below it
                        if(u.getManager() != null)
                            u.setManager(manager != null ? gran.cache.UserCacheManager.getInstance().find(manager).getUser() : null);
                    }
                    if(sc.canAction(gran.cache.Action.editUserTimezone))
                        u.setTimezone(timezone);
                    if(sc.canAction(gran.cache.Action.editUserLocale))
                        u.setLocale(locale);
                    if(sc.canAction(gran.cache.Action.editUserName))
                        u.setName(name);
                    if(sc.canAction(gran.cache.Action.editUserPhone))
                        u.setTel(tel);
                    if(sc.canAction(gran.cache.Action.editUserEmail))
                        u.setEmail(email);
                    if(sc.canAction(gran.cache.Action.editUserSMS))
                        u.setSmsmail(smsmail);
                        
                    // The prstatus is always set from the argument, with no action check; loading
                    // an unknown prstatus id fails the whole update.
                    u.setPrstatus((gran.model.Prstatus)sess.load(gran.model.Prstatus.class,prstatus));
                   
                    // If taskId differs from the current default project, it is set when the user
                    // already has access to the task; otherwise an ACL is created first and the
                    // project is set only if that returns non-null. A null taskId clears the
                    // default project.
                    if(sc.canAction(gran.cache.Action.editUserDefaultProject)) 
                        if( taskId != null) {
                            if(! ( (u.getDefaultProject() != null) 
                                    && u.getDefaultProject().getId().equals(taskId) ) ) {
                                if(gran.app.adapter.AdapterManager.getInstance()
                                    .getSecuredAclAdapterManager()
                                    .isAllowed(sessionId,taskId,u.getId()) )
                                        u.setDefaultProject(gran.cache.TaskCacheManager.getInstance()
                                                                .find(taskId).getTask());
                                else
                                    if(gran.app.adapter.AdapterManager.getInstance()
                                        .getSecuredAclAdapterManager()
                                        .createAcl(sessionId,taskId,u.getId()) != null)
                                            u.setDefaultProject(
                                                gran.cache.TaskCacheManager.getInstance()
                                                    .find(taskId).getTask());
                            }
                        } else
                              u.setDefaultProject(null);
                    if(sc.canAction(gran.cache.Action.editUserCompany))
                        u.setCompany(company);
                    if(sc.canAction(gran.cache.Action.editUserEmailType))
                        u.setEmailType((gran.model.EmailType)sess.load(gran.model.EmailType.class,emailType));
                    if(sc.canAction(gran.cache.Action.editUserExpireDate)){
                        // An empty, null or "0" expire means an absolute date is used instead.
                        // That date is parsed with the session user's date formatter or cleared
                        // when blank, but never on the caller's own account.
                        if( (expire == null) || expire.trim().equals("") || expire.trim().equals("0")){
                            if(!u.getId().equals(sc.getUserId())){
                                if((expiredate != null) && (! expiredate.trim().equals(""))) {
                                    u.setExpireDate(sc.getUser().getDateFormatter().parse(expiredate));
                                } else // setting null
                                    u.setExpireDate(null);
                            }
                        } else {
                            // Otherwise expire is a count of days from now. For "3": 3 ×
                            // 86,400,000 = 259,200,000 ms added to the current time. A non-numeric
                            // value throws NumberFormatException, which rolls back the update.
                            int expireindays = new Integer(expire).intValue();
                            long days = ((long)expireindays) * (24L * 60L * 60L * 1000L); // milsec
                            long time = System.currentTimeMillis() + days;
                            u.setExpireDate( new java.sql.Timestamp(time));
                        }
                    }
                    if(sc.canAction(gran.cache.Action.editUserActive)){
                        // Reactivating an inactive user is flushed first so the quota check sees
                        // the user as active. If the manager's allowable quantity then drops below
                        // zero, UsersLimitExceedException rolls the reactivation back.
                        if(active && (u.getActive().intValue() == 0)) {
                            u.setActive(new Integer(1));
                            sess.flush();
                            if(gran.app.adapter.AdapterManager.getInstance()
                                    .getSecuredUserAdapterManager()
                                    .getAllowableUserQty(sessionId,(u.getManager()!=null)?u.getManager().getId():null) < 0 )
                                throw new gran.exception.UsersLimitExceedException();
                        } else 
                            u.setActive((active)?new Integer(1):new Integer(0));
                    }                        
                    sess.flush();
                }
                // When allowedByUser fails, nothing has been changed and the commit is empty.
                tr.commit();
            }catch(gran.exception.UserException e){
                tr.rollback();
                throw e;
            }catch(Exception ex){
                tr.rollback();
                throw new gran.exception.GranException(ex);
            }finally{
                sess.close();
            }
            // With the same manager (for example "m1" before and after), only the user and its
            // parents are evicted. A changed manager invalidates the whole cache because two
            // branches of the tree move. A user that had no manager only needs its own entry
            // evicted.
            if((oldManager != null) && oldManager.equals(manager)){
                gran.cache.UserCacheManager.getInstance().invalidateUserAndParents(id);
            } else {
                if(oldManager != null)
                    gran.cache.UserCacheManager.getInstance().invalidate();
                else
                    gran.cache.UserCacheManager.getInstance().invalidateUser(id);
            }
        }catch(gran.exception.UserException e){
            throw e;
        }catch(Exception e){
            throw new gran.exception.GranException(e);
        }
    }
    
    /**
     * Candidate managers are the logged user and everyone below it, minus the target user and
     * everyone below the target. This keeps a user from being placed under itself or its own
     * descendant.
     */
    public java.util.ArrayList getPossibleManagerListImpl(String sessionId, String userId, String loggedUserId, java.util.ArrayList result)
        throws gran.exception.GranException
    {
        java.util.ArrayList coll = new java.util.ArrayList();
        java.util.ArrayList currentUserAndChildren = gran.app.adapter.AdapterManager.getInstance().getSecuredUserAdapterManager().getUserAndChildrenList(sessionId, userId);
        java.util.ArrayList loggedUserAndChildren = gran.app.adapter.AdapterManager.getInstance().getSecuredUserAdapterManager().getUserAndChildrenList(sessionId, loggedUserId);
        for(java.util.Iterator it = loggedUserAndChildren.iterator(); it.hasNext();){
            gran.secured.SecuredUserBean user = (gran.secured.SecuredUserBean)it.next();
            // Membership is decided by the bean's equals.
            if( !currentUserAndChildren.contains(user) )
                coll.add(user);
        }
        return(coll);
    }
    
    /**
     * Viewing is allowed when the user adapter finds a manager chain from the session user down to
     * userId; a null chain means userId is outside the session user's branch.
     */
    public boolean viewUserAllowedImpl(String sessionId, String userId, boolean result)
        throws gran.exception.GranException {
            SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
            boolean found = false;
            if(AdapterManager.getInstance().getUserAdapterManager().getUserIdChain(sc.getUserId(),userId) != null)         
                found = true;
            return found;       
    }
    
    public gran.app.slider.Slider getUserListImpl(String sessionId, String managerId, int page, gran.app.slider.Slider result)
        throws gran.exception.GranException
    {
        gran.app.session.SessionContext sc = gran.app.session.SessionManager.getInstance().getSessionContext(sessionId);
        try{
            // Children are put into a TreeSet, so they are ordered by the beans' natural ordering
            // and shown 50 per page on the requested page.
            java.util.ArrayList list = (new gran.secured.SecuredUserBean(managerId,sc)).getChildren();
            gran.app.slider.Slider userSlider = new gran.app.slider.Slider(new java.util.TreeSet(list),50,managerId,null,null);
            userSlider.setPage(page);
            return userSlider;
        }catch(Exception e){
            throw new gran.exception.GranException(e);
        }
                        
    }
        
    /**
     * Appends the ids of all descendants of userid to coll depth first, returning the same list.
     * For A with children B and C, and B with child D, seeding coll with A gives [A, B, D, C]. The
     * user and each descendant must be in the user cache.
     */
    private final java.util.ArrayList getChildrenIdWithRecursion(String userid, java.util.ArrayList coll) throws Exception {
        java.util.ArrayList childColl = (gran.cache.UserCacheManager.getInstance().find(userid)).getChildren();
        if(childColl == null || childColl.isEmpty()) {
            return coll;
        }
        java.util.Iterator iter = childColl.iterator();
        while(iter.hasNext()) {
            gran.model.User child = (gran.model.User)iter.next();
            coll.add(child.getId());
            coll = getChildrenIdWithRecursion(child.getId(), coll);
        }
        return coll;
    }
    
    /**
     * Answers from a cacheable database query for users whose manager is userid rather than from
     * the user cache, so an empty result gives false.
     */
    public boolean hasChildrenImpl(String sessionId, String userid, boolean result)
        throws gran.exception.GranException
    {
        boolean hasChildren = false;
        try{
            net.sf.hibernate.Session sess = gran.app.Config.getInstance().getSessionFactory()
                                .openSession();
            try{
                try{
                    net.sf.hibernate.Query usersQuery 
                        = sess.createQuery("select user from gran.model.User as user where user.manager = :manager");
                    usersQuery.setString("manager", userid);
                    usersQuery.setCacheable(true);
                    java.util.List children = usersQuery.list();
                    if( (children == null) || children.size() == 0)
                        hasChildren = false;
                    else hasChildren = true;
                }catch(Exception ex){
                    throw new gran.exception.GranException(ex);
                }
            }finally{
                sess.close();
            }
        }catch(Exception e){
            throw new gran.exception.GranException(e);
        }
        return hasChildren;
    }
    
    /**
     * Builds a secured bean for the user followed by all descendants, in the order produced by
     * getChildrenIdWithRecursion, with the user always first.
     */
    public java.util.ArrayList getUserAndChildrenListImpl(String sessionId, String userId, java.util.ArrayList result)
    throws gran.exception.GranException { 
        gran.app.session.SessionContext sc = gran.app.session.SessionManager.getInstance().getSessionContext(sessionId);
        java.util.ArrayList retColl = new java.util.ArrayList();
        try{
            java.util.ArrayList childIdColl = new java.util.ArrayList();
            childIdColl.add(userId);
            childIdColl = getChildrenIdWithRecursion(userId, childIdColl);
            for(java.util.Iterator it = childIdColl.iterator(); it.hasNext();){
                String childId = (String)it.next();
                retColl.add(new gran.secured.SecuredUserBean(childId,sc));
            }
        }catch(Exception e){
            throw new gran.exception.GranException(e);
        }
        return retColl;
    }
    
    public java.util.ArrayList getEmailTypeListImpl(String sessionId, java.util.ArrayList res)
        throws gran.exception.GranException 
    {
        gran.app.session.SessionContext sc = gran.app.session.SessionManager.getInstance().getSessionContext(sessionId);
        java.util.ArrayList result = new java.util.ArrayList();
        try{
            net.sf.hibernate.Session sess = gran.app.Config.getInstance().getSessionFactory().openSession();
            try{
                // Each email type is initialised while the session is open, so the secured beans
                // can read its fields after the session closes below.
                java.util.List tmp = sess.createQuery("from m in class gran.model.EmailType").setCacheable(true).list();
                for(java.util.Iterator it = tmp.iterator(); it.hasNext(); ) {
                    gran.model.EmailType eb = (gran.model.EmailType) it.next();
                    net.sf.hibernate.Hibernate.initialize(eb);
                    result.add(new gran.secured.SecuredEmailTypeBean(eb, sc));
                }
                return result;
            }catch(Exception ex){
                throw new gran.exception.GranException(ex);
            }finally{
                sess.close();
            }
        }catch(Exception e){
            throw new gran.exception.GranException(e);
        }
    }
    
    /**
     * Tries three lookups in order: email and name together, then email alone, then name alone.
     * The first user found who has access to the task wins; null means no match at any step.
     */
    public String findUserIdByEmailNameProjectImpl(String sessionId, String email, String name, 
                                String taskid, String result)
        throws gran.exception.GranException
    {
        try{
            net.sf.hibernate.Session sess = gran.app.Config.getInstance().
                                getSessionFactory().openSession();
            try{
                try{
                    String userid = findUserByEmailAndName(sess, email, name, taskid);
                    if( null == userid)
                        userid = findUserByEmail(sess, email, taskid);
                    if( null == userid)
                        userid = findUserByName(sess, name, taskid);
                    return userid;
                }catch(Exception ex){
                    throw new gran.exception.GranException(ex);
                }
            }finally{
                sess.close();
            }
        }catch(Exception e){
            throw new gran.exception.GranException(e);
        }
    }
    
    /**
     * Returns the first user with both this email and name that has access to taskid in the task
     * cache, or null. The task must be in the cache.
     */
    private final String findUserByEmailAndName(net.sf.hibernate.Session sess, String email, String name, String taskid)
        throws Exception
    {
        gran.cache.TaskCacheItem tci = gran.cache.TaskCacheManager.getInstance().find(taskid);
        java.util.List list = sess.createQuery("from u in class gran.model.User where u.email=:email and u.name=:name")
                                .setString("email",email).setString("name",name)
                                .setCacheable(true).list();
        for (java.util.Iterator it = list.iterator(); it.hasNext(); ) {
            gran.model.User usr = (gran.model.User)it.next();
            if(tci.hasAccess(usr.getId()))
                return usr.getId();
        }
        return null;
    }

    /**
     * Same as the previous lookup but matches on email only; among several users with one email,
     * query order decides which accessible one is returned.
     */
    private final String findUserByEmail(net.sf.hibernate.Session sess, String email, String taskid)
       throws Exception
    {
        gran.cache.TaskCacheItem tci = gran.cache.TaskCacheManager.getInstance().find(taskid);
        java.util.List list = sess.createQuery("from u in class gran.model.User where u.email=?")
                                .setString(0,email).setCacheable(true).list();
        for (java.util.Iterator it = list.iterator(); it.hasNext(); ) {
            gran.model.User usr = (gran.model.User)it.next();
            if(tci.hasAccess(usr.getId()))
                return usr.getId();
        }
        return null;
    }
  
    /**
     * Last fallback, matching on display name only, with the same task access filter.
     */
    private final String findUserByName(net.sf.hibernate.Session sess, String name, String taskid)
       throws Exception
    {        
        gran.cache.TaskCacheItem tci = gran.cache.TaskCacheManager.getInstance().find(taskid);
        java.util.List list = sess.createQuery("from u in class gran.model.User where u.name=?")
                                .setString(0,name).setCacheable(true).list();
        for (java.util.Iterator it = list.iterator(); it.hasNext(); ) {
            gran.model.User usr = (gran.model.User)it.next();
            if(tci.hasAccess(usr.getId()))
                return usr.getId();
        }
        return null;
    }
    
    /**
     * Builds the path from just below the session user down to stopid by walking managers upward
     * and inserting each at the front. For session user S and chain S → M → U with stopid U, the
     * result is [M, U]. If the walk reaches a user with no manager without meeting S, null is
     * returned.
     */
    public java.util.LinkedList getUserChainImpl(String sessionId, String stopid, java.util.LinkedList result)
        throws gran.exception.GranException 
    {
        gran.app.session.SessionContext sc = gran.app.session.SessionManager.getInstance().getSessionContext(sessionId);
        try {
            gran.secured.SecuredUserBean ub;
            java.util.LinkedList list = new java.util.LinkedList();
            ub = new gran.secured.SecuredUserBean(stopid,sc);
            do { 
                list.add(0,ub);
                ub = ub.getManager();
                if( ( ub != null) && ub.getId().equals(sc.getUserId()))
                    break;
            } while(ub != null);
            if(ub == null) list = null; //parent reached before stop
            return list;
        } catch(Exception e) {
            throw new gran.exception.GranException(e);
        }
    }

    public String getUserIdImpl(String sessionId, String result)
            throws gran.exception.GranException 
    {
        gran.app.session.SessionContext sc = gran.app.session.SessionManager.getInstance().getSessionContext(sessionId);
        return sc.getUserId();
    }
    
    /**
     * Checks the login and password, opens a session and records the visit time, then checks
     * account expiry, the active flag and the child quota. Any failure after the session was
     * created removes it again, so a session id is returned only if every check passed.
     */
    public String authenticateImpl(String login, String password, String result)
        throws gran.exception.GranException
    {
        String sessionId = null;
        String userId = null;
        try{
            net.sf.hibernate.Session sess = 
                            gran.app.Config.getInstance().getSessionFactory().openSession();
            net.sf.hibernate.Transaction t = sess.beginTransaction();
            try{
                java.util.List userlist = sess.createQuery("from u in class gran.model.User where user_login=?").
                                                setString(0,login).setCacheable(true).list();
                
                // An unknown login throws AuthException with the login; when several users match,
                // only the first returned is checked.
                if( (userlist == null) || (userlist.size() == 0) )
                    throw new gran.exception.AuthException(login);
                gran.model.User activeUser = (gran.model.User) userlist.get(0);
                if(activeUser != null) {				
                    if(gran.app.adapter.AdapterManager.getInstance().getAuthAdapterManager().authorize(activeUser, password)){
                        userId = activeUser.getId();
                        // The session is created before the visit time is saved. If the flush or
                        // commit fails, the outer catch removes it.
                        sessionId = gran.app.session.SessionManager.getInstance().create(userId);
                    } else
                        throw new gran.exception.AuthException(activeUser.getLogin());
                    activeUser.setLastVisited(new java.sql.Timestamp(System.currentTimeMillis()));
                    sess.flush();
                    t.commit();
                }
            }catch(Exception ex){
                t.rollback();
                throw ex;
            }finally{
                sess.close();
            }
            // The cached user is evicted so the new last visited time is read from the database.
            gran.cache.UserCacheManager.getInstance().invalidateUser(userId);
            long expire = gran.app.adapter.AdapterManager.getInstance().getSecuredUserAdapterManager().getExpireDate(sessionId,userId);
            // The effective expiry is the earliest of the licence date and the dates of the user
            // and its managers, from getExpireDateImpl.
            if(expire < System.currentTimeMillis()) {
                throw new gran.exception.LicenseException("Your account or license has been expired");
            }
            boolean isactive = gran.app.adapter.AdapterManager.getInstance().getUserAdapterManager().getActive(userId);
            if(!isactive)
                throw new gran.exception.LicenseException("Your account has been locked");
            if(gran.app.adapter.AdapterManager.getInstance()
                            .getSecuredUserAdapterManager().getAllowableUserQty(sessionId,userId) < 0)
                throw new gran.exception.LicenseException("Logged user has too many children");
            return sessionId;
        }catch(gran.exception.GranException e){
            if(sessionId != null)
                gran.app.session.SessionManager.getInstance().remove(sessionId);
            throw e;
        }catch(Exception e){
            if(sessionId != null)
                gran.app.session.SessionManager.getInstance().remove(sessionId);
            throw new gran.exception.GranException(e);
        }
    }
    
    /**
     * Walks from the user up through each manager, keeping the earliest expire date, starting from
     * the licence expiry. For a licence date of 1000, user expiry 800 and manager expiry 900, the
     * result is 800. A user with no expire date does not lower the result. Each user in the chain
     * must be in the cache.
     */
    public long getExpireDateImpl(String sessionId, String id, long result)
            throws gran.exception.GranException 
    {       
       long licdate = gran.app.adapter.AdapterManager.getInstance().getLicenseAdapterManager().getExpireDate();
       long expireDate = licdate;
        try {
            while(id != null) {
                gran.cache.UserCacheItem u = gran.cache.UserCacheManager.getInstance().find(id);
                if(u.getUser().getExpireDate() != null)
                    if(u.getUser().getExpireDate().getTime() < expireDate)
                        expireDate = u.getUser().getExpireDate().getTime();
                if(u.getUser().getManager() != null)
                    id = u.getUser().getManager().getId();
                else 
                    id = null;
            }
        } catch(Exception e){
            throw new gran.exception.GranException(e);
        }
        return expireDate;
    }

    public boolean getActiveImpl(String sessionId, String userId, boolean result)
        throws gran.exception.GranException 
    {
        return gran.app.adapter.AdapterManager.getInstance().getUserAdapterManager().getActive(userId);
    }
  
    /**
     * Stores the new limit, then checks the quota; if the user's allowable quantity becomes
     * negative, the previous limit is restored and UsersLimitExceedException is thrown. A limit of
     * zero counts as no limit in getAllowableUserQtyImpl.
     */
    public void setMaximumChildrenAllowedImpl(String sessionId, String userId, Integer count)
        throws gran.exception.GranException
    {
        gran.cache.UserCacheItem uci = gran.cache.UserCacheManager.getInstance().find(userId);
        gran.model.User u = uci.getUser();
        Integer chAl = u.getChildAllowed();
        gran.app.adapter.AdapterManager.getInstance().getUserAdapterManager().setMaximumChildrenAllowed(userId, count);
        if(gran.app.adapter.AdapterManager.getInstance().getSecuredUserAdapterManager().getAllowableUserQty(sessionId,userId) < 0)  {
            gran.app.adapter.AdapterManager.getInstance().getUserAdapterManager().setMaximumChildrenAllowed(userId, chAl);
            throw new gran.exception.UsersLimitExceedException();
        }
    }
    
    /**
     * Returns how many more active users fit under parentUser, capped at 1. A negative value means
     * the limits are already exceeded, which callers treat as an error.
     */
    public int getAllowableUserQtyImpl(String sessionId, String parentUser)
        throws gran.exception.GranException
    {
        try {
// if existing user and active reduce available qty
            int result = 1;
            Integer units = new Integer(gran.app.Config.getInstance().getLicenseUnits());
            // For each item in the user chain, active users in its subtree (itself included) are
            // counted only when it has a non-zero child limit or is the last item the iterator
            // returns. For other items the count stays zero.
            for(java.util.Iterator it = gran.app.adapter.AdapterManager.getInstance().getUserAdapterManager().getUserChain(null,parentUser).iterator(); it.hasNext();) {
                gran.cache.UserCacheItem uci = (gran.cache.UserCacheItem)it.next();
                Integer childrenAllowed =uci.getUser().getChildAllowed();
                int childrenExists = 0;
                if((childrenAllowed != null && childrenAllowed.intValue() != 0) || !it.hasNext()) {
// add recursive qty
                    java.util.ArrayList children = new java.util.ArrayList();
                    children.add(uci.getUser().getId());
                    children = getChildrenIdWithRecursion(uci.getUser().getId(),children);
                    for(java.util.Iterator it2 = children.iterator(); it2.hasNext();) {
                        String uId = (String)it2.next();
                        if(gran.app.adapter.AdapterManager.getInstance().getUserAdapterManager().getActive(uId)) {
                            childrenExists++;
                        }
                    }
                }
                // A non-zero licence unit count caps the result at units minus active users
                // counted. For 10 units and 10 active users the result is 0; with 11 it is −1.
                if( units != null && units.intValue() != 0)
                    result = (result > (units.intValue() - childrenExists))?units.intValue() - childrenExists:result;
                // A non-zero child limit caps the result at limit − active + 1; the +1 covers the
                // item itself, which is in the count. For a limit of 3 with 4 active (itself plus
                // 3 children), the result is 0.
                if( childrenAllowed != null && childrenAllowed.intValue() != 0)
                    result = (result > (childrenAllowed.intValue() - childrenExists + 1))?(childrenAllowed.intValue() - childrenExists + 1):result;
                // Once negative, the result cannot rise again, so the remaining chain is skipped.
                if(result < 0 ) break;
            }
            return result;
        } catch(Exception e) {
            throw new gran.exception.GranException(e);
        }
    }
}
