/*
 * Each public method first runs check on the session and the named arguments, adds an access test
 * in some methods, and then calls its Impl on every adapter in list order. Most query and create
 * methods start from null, false or 0 and hand the running result to the next adapter, so a later
 * adapter can keep, replace or extend what an earlier one returned. With no adapters they return
 * that starting value, except getUserChain, which returns an empty list. The void methods call
 * each adapter in turn and combine nothing. authenticate alone runs without a session check.
 */
package gran.app.adapter.external.user;

import gran.app.adapter.external.SecuredUserAdapter;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.app.slider.Slider;
import gran.exception.AccessDeniedException;
import gran.exception.GranException;
import gran.exception.InvalidParameterException;
import gran.secured.SecuredEmailTypeBean;
import gran.secured.SecuredUserBean;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Passes each request, after its argument and access checks, through the SecuredUserAdapter
 * chain; each adapter receives the previous result, and the last adapter's answer is returned.
 * A session changes the users it manages (SessionContext.allowedByUser), but does not delete
 * itself or set its own limit of users.
 */
@SuppressWarnings("unchecked")
public class SecuredUserAdapterManager {

    /**
     * Walked from front to back by every request. Its order decides which earlier result each
     * adapter sees and whose answer comes last.
     */
    private final ArrayList<SecuredUserAdapter> adapters;

    public SecuredUserAdapterManager(ArrayList adapters) {
        this.adapters = adapters;
    }

    /**
     * Gives SessionManager this class, the method name and the argument names and values in pairs,
     * and gets back the session context that the access tests read.
     */
    private static SessionContext check(String method, String sessionId, Object... namesAndValues) throws GranException {
        return SessionManager.getInstance().check(SecuredUserAdapterManager.class, method, sessionId, namesAndValues);
    }

    /** the session manages the user, who is not its own user */
    private static void manages(SessionContext sc, String method, String userId) throws GranException {
        // The self test comes first, so the session's own user is refused even where allowedByUser
        // would pass. deleteUser and setMaximumChildrenAllowed use it.
        if (userId.equals(sc.getUserId()) || !sc.allowedByUser(userId)) throw new AccessDeniedException(SecuredUserAdapterManager.class, method, sc);
    }

    /** a user below the parent, with the parent's role or one below it; null where the role is not such */
    public String createUser(String sessionId, String parentUserId, String login, String name, String prstatusId) throws GranException {
        // The only access test is on the parent: a session creates users only below one it
        // manages. prstatusId is not tested here beyond being named to check.
        SessionContext sc = check("createUser", sessionId, "parentUserId", parentUserId, "login", login, "prstatusId", prstatusId);
        if (!sc.allowedByUser(parentUserId)) throw new AccessDeniedException(getClass(), "createUser", sc);
        String r = null;
        // Each adapter receives the id returned so far as its last argument, starting from null.
        for (SecuredUserAdapter a : adapters) r = a.createUserImpl(sessionId, parentUserId, login, name, prstatusId, r);
        return r;
    }

    public void deleteUser(String sessionId, String userId) throws GranException {
        manages(check("deleteUser", sessionId, "userId", userId), "deleteUser", userId);
        for (SecuredUserAdapter a : adapters) a.deleteUserImpl(sessionId, userId);
    }

    /** the two copies of the new password must be the same */
    public void changePassword(String sessionId, String userId, String password1, String password2) throws GranException {
        // password2 is not named to check. A mismatch is thrown as an invalid password2 before the
        // access test, even for a user the session does not manage.
        SessionContext sc = check("changePassword", sessionId, "userId", userId, "password1", password1);
        if (!password1.equals(password2)) throw new InvalidParameterException(getClass(), "changePassword", "password2", sc);
        if (!sc.allowedByUser(userId)) throw new AccessDeniedException(getClass(), "changePassword", sc);
        for (SecuredUserAdapter a : adapters) a.changePasswordImpl(sessionId, userId, password1, password2);
    }

    public void updateUser(String sessionId, String userId, String login, String name, String tel, String email, String smsmail, String prstatusId, String managerId, String timezone, String locale, String company, String emailTypeId, String taskId, String expire, String expiredate, boolean active) throws GranException {
        check("updateUser", sessionId, "userId", userId, "prstatusId", prstatusId);
        for (SecuredUserAdapter a : adapters) a.updateUserImpl(sessionId, userId, login, name, tel, email, smsmail, prstatusId, managerId, timezone, locale, company, emailTypeId, taskId, expire, expiredate, active);
    }

    public ArrayList<SecuredUserBean> getPossibleManagerList(String sessionId, String userId, String loggedUserId) throws GranException {
        check("getPossibleManagerList", sessionId, "userId", userId, "loggedUserId", loggedUserId);
        ArrayList r = null;
        for (SecuredUserAdapter a : adapters) r = a.getPossibleManagerListImpl(sessionId, userId, loggedUserId, r);
        return r;
    }

    public boolean viewUserAllowed(String sessionId, String userId) throws GranException {
        check("viewUserAllowed", sessionId, "userId", userId);
        boolean r = false;
        // The answer starts at false and each adapter gets the running value, so with no adapters
        // no user may be viewed.
        for (SecuredUserAdapter a : adapters) r = a.viewUserAllowedImpl(sessionId, userId, r);
        return r;
    }

    /** the user and every user below them; the session must manage the user */
    public ArrayList<SecuredUserBean> getUserAndChildrenList(String sessionId, String userId) throws GranException {
        SessionContext sc = check("getUserAndChildrenList", sessionId, "userId", userId);
        // The test runs before the chain, so a refused session reaches no adapter. hasChildren, by
        // contrast, only checks the session.
        if (!sc.allowedByUser(userId)) throw new AccessDeniedException(getClass(), "getUserAndChildrenList", sc);
        ArrayList r = null;
        for (SecuredUserAdapter a : adapters) r = a.getUserAndChildrenListImpl(sessionId, userId, r);
        return r;
    }

    public boolean hasChildren(String sessionId, String userId) throws GranException {
        check("hasChildren", sessionId, "userId", userId);
        boolean r = false;
        for (SecuredUserAdapter a : adapters) r = a.hasChildrenImpl(sessionId, userId, r);
        return r;
    }

    public ArrayList<SecuredEmailTypeBean> getEmailTypeList(String sessionId) throws GranException {
        check("getEmailTypeList", sessionId);
        ArrayList r = null;
        for (SecuredUserAdapter a : adapters) r = a.getEmailTypeListImpl(sessionId, r);
        return r;
    }

    public String findUserIdByEmailNameProject(String sessionId, String email, String name, String taskId) throws GranException {
        check("findUserIdByEmailNameProject", sessionId, "taskId", taskId);
        String r = null;
        for (SecuredUserAdapter a : adapters) r = a.findUserIdByEmailNameProjectImpl(sessionId, email, name, taskId, r);
        return r;
    }

    /** the users from below the session's user down to the stop user; empty when the stop user is not below */
    public LinkedList<SecuredUserBean> getUserChain(String sessionId, String stopUserId) throws GranException {
        check("getUserChain", sessionId, "stopUserId", stopUserId);
        LinkedList r = null;
        for (SecuredUserAdapter a : adapters) r = a.getUserChainImpl(sessionId, stopUserId, r);
        // A result that stays null through every adapter, or that has no adapter at all, comes
        // back as an empty list that callers can iterate.
        return r != null ? r : new LinkedList<SecuredUserBean>();
    }

    /** a new session's id, for the login and password */
    public String authenticate(String login, String password) throws GranException {
        // Logs the call without a session check, since no session exists yet. A null login is
        // refused before any adapter runs, while a null password is passed on as it is.
        new gran.tools.Logger(getClass()).call("authenticate");
        if (login == null) throw new InvalidParameterException(getClass(), "authenticate", "login", null);
        String r = null;
        for (SecuredUserAdapter a : adapters) r = a.authenticateImpl(login, password, r);
        return r;
    }

    public String getUserId(String sessionId) throws GranException {
        check("getUserId", sessionId);
        String r = null;
        for (SecuredUserAdapter a : adapters) r = a.getUserIdImpl(sessionId, r);
        return r;
    }

    public long getExpireDate(String sessionId, String userId) throws GranException {
        check("getExpireDate", sessionId, "userId", userId);
        // Starts from 0, which is returned unchanged when no adapter sets a value.
        long r = 0;
        for (SecuredUserAdapter a : adapters) r = a.getExpireDateImpl(sessionId, userId, r);
        return r;
    }

    public void setMaximumChildrenAllowed(String sessionId, String userId, Integer count) throws GranException {
        manages(check("setMaximumChildrenAllowed", sessionId, "userId", userId), "setMaximumChildrenAllowed", userId);
        // count reaches every adapter as given, null included.
        for (SecuredUserAdapter a : adapters) a.setMaximumChildrenAllowedImpl(sessionId, userId, count);
    }

    /** how many more active users may be below the user; below 0 when too many are */
    public int getAllowableUserQty(String sessionId, String parentUserId) throws GranException {
        // Only the session is checked; parentUserId is not named to check.
        check("getAllowableUserQty", sessionId);
        int r = 0;
        // Each adapter here does not get the running result, so the last adapter's count replaces
        // any earlier one. With no adapters the answer is 0.
        for (SecuredUserAdapter a : adapters) r = a.getAllowableUserQtyImpl(sessionId, parentUserId);
        return r;
    }

    public boolean getActive(String sessionId, String userId) throws GranException {
        check("getActive", sessionId, "userId", userId);
        boolean r = false;
        for (SecuredUserAdapter a : adapters) r = a.getActiveImpl(sessionId, userId, r);
        return r;
    }

    public Slider<SecuredUserBean> getUserList(String sessionId, String managerId, int page) throws GranException {
        check("getUserList", sessionId, "managerId", managerId);
        Slider r = null;
        // page is passed on as given; the adapters build the Slider, starting from null.
        for (SecuredUserAdapter a : adapters) r = a.getUserListImpl(sessionId, managerId, page, r);
        return r;
    }
}
