/*
 * Declares the user calls an adapter takes part in, from creation and update through hierarchy
 * queries to logon. Most queries take the previous adapter's answer and return their own.
 * getAllowableUserQtyImpl is the one query without such an argument. authenticateImpl is the only
 * user operation made without a session id.
 */
package gran.app.adapter.external;

import gran.app.slider.Slider;
import gran.exception.GranException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Users: creation, editing, passwords, logon and the seat rules.
 * Its manager calls each adapter in turn; a method with a result argument receives the previous
 * adapter's answer there.
 */
public interface SecuredUserAdapter {

    /**
     * False when the adapter cannot work and is to be left out.
     */
    public boolean init();

    public String getDescription();

    public String createUserImpl(String sessionId, String parent, String login, String name, String prstatus, String result) throws GranException;

    public void deleteUserImpl(String sessionId, String id) throws GranException;

    public void changePasswordImpl(String sessionId, String id, String password1, String password2) throws GranException;

    /**
     * Every field comes as text except active, so date values such as expiredate are strings the
     * adapter has to read.
     */
    public void updateUserImpl(String sessionId, String id, String login, String name, String tel, String email, String smsmail, String prstatus, String manager, String timezone, String locale, String company, String emailType, String taskId, String expire, String expiredate, boolean active) throws GranException;

    public ArrayList getPossibleManagerListImpl(String sessionId, String userId, String loggedUserId, ArrayList result) throws GranException;

    public boolean viewUserAllowedImpl(String sessionId, String userId, boolean result) throws GranException;

    public Slider getUserListImpl(String sessionId, String managerId, int page, Slider result) throws GranException;

    public boolean hasChildrenImpl(String sessionId, String userid, boolean result) throws GranException;

    public ArrayList getUserAndChildrenListImpl(String sessionId, String userId, ArrayList result) throws GranException;

    public ArrayList getEmailTypeListImpl(String sessionId, ArrayList res) throws GranException;

    public String findUserIdByEmailNameProjectImpl(String sessionId, String email, String name, String taskid, String result) throws GranException;

    public LinkedList getUserChainImpl(String sessionId, String stopid, LinkedList result) throws GranException;

    public String getUserIdImpl(String sessionId, String result) throws GranException;

    public String authenticateImpl(String login, String password, String result) throws GranException;

    /**
     * The expiry date travels as a long rather than a date object.
     */
    public long getExpireDateImpl(String sessionId, String id, long result) throws GranException;

    public boolean getActiveImpl(String sessionId, String userId, boolean result) throws GranException;

    /**
     * count is an Integer, so it can be null, unlike the plain int that getAllowableUserQtyImpl
     * returns.
     */
    public void setMaximumChildrenAllowedImpl(String sessionId, String userId, Integer count) throws GranException;

    public int getAllowableUserQtyImpl(String sessionId, String parentUser) throws GranException;
}
