/*
 * Builds one session's view of a user from the user's id. The constructor asks the session whether
 * the user is on sight and, only then, copies the fields from the user cache, turning related
 * objects into ids. getManager and getChildren build further beans for the same session, so each
 * related user passes its own on-sight check. What the session may change, and whether children
 * are listed at all, rests on allowedByUser, a check separate from the on-sight test that decides
 * what is read.
 */
package gran.secured;

import com.vallalio.soap.bean.UserBean;

import gran.app.session.SessionContext;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.User;
import gran.tools.BaseWrapper;
import gran.tools.formatter.DateFormatter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A user as one session sees them. The id is always copied; the rest only when the user is on
 * sight of the session (SessionContext.userOnSight).
 */
public class SecuredUserBean extends Secured {
    private String id;
    private String login;
    private String name;
    private String tel;
    private String email;
    private String smsmail;
    private String company;
    private String locale;
    private String timezone;
    private String prstatusId;
    private String managerId;
    private String emailTypeId;
    private String defaultProjectId;
    private boolean active;
    private Timestamp expireDate;
    private Timestamp lastVisited;

    /**
     * When the user is not on sight, every field but the id stays null and active stays false.
     * compareTo then puts such a user before named ones, because the null name sorts first.
     */
    public SecuredUserBean(String userId, SessionContext sc) throws GranException {
        this.id = userId;
        this.sc = sc;
        if (sc.userOnSight(userId)) {
            User u = UserCacheManager.getInstance().find(userId).getUser();
            login = u.getLogin();
            name = u.getName();
            tel = u.getTel();
            email = u.getEmail();
            smsmail = u.getSmsmail();
            company = u.getCompany();
            locale = u.getLocale();
            timezone = u.getTimezone();
            prstatusId = u.getPrstatus() != null ? u.getPrstatus().getId() : null;
            managerId = u.getManager() != null ? u.getManager().getId() : null;
            emailTypeId = u.getEmailType() != null ? u.getEmailType().getId() : null;
            defaultProjectId = u.getDefaultProject() != null ? u.getDefaultProject().getId() : null;
            // Null and 0 both give false; any other value gives true.
            active = u.getActive() != null && u.getActive().intValue() != 0;
            expireDate = u.getExpireDate();
            lastVisited = u.getLastVisited();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public boolean isActive() {
        return active;
    }

    public Timestamp getLastVisited() {
        return lastVisited;
    }

    /** the user's manager, or null for none or one the session may not see */
    public SecuredUserBean getManager() throws GranException {
        // managerId is set only when this user was on sight. The manager bean runs its own
        // on-sight check, so it may carry nothing but the manager's id.
        return managerId != null ? new SecuredUserBean(managerId, sc) : null;
    }

    /** the users this one manages, when the session manages this user; else none */
    public ArrayList getChildren() throws GranException {
        ArrayList l = new ArrayList();
        // Children are listed only when the session manages this user, and each child bean is then
        // checked on sight on its own. When the session does not manage the user, the list is
        // empty rather than null.
        if (sc.allowedByUser(id))
            for (Iterator it = UserCacheManager.getInstance().find(id).getChildren().iterator(); it.hasNext();)
                l.add(new SecuredUserBean(((User) it.next()).getId(), sc));
        return l;
    }

    /** dates printed and read in the user's time zone and locale */
    public DateFormatter getDateFormatter() {
        // For a user not on sight, timezone and locale are null and are passed to DateFormatter as
        // they are.
        return new DateFormatter(timezone, locale);
    }

    public boolean canUpdate() throws GranException {
        return sc.allowedByUser(id);
    }

    public int compareTo(Object o) {
        SecuredUserBean u = (SecuredUserBean) o;
        return compare(id, name, u.getId(), u.getName());
    }

    public UserBean getSOAP() throws GranException {
        UserBean bean = new UserBean();
        bean.setId(id);
        bean.setLogin(BaseWrapper.decodeString(login));
        bean.setName(BaseWrapper.decodeString(name));
        bean.setTel(BaseWrapper.decodeString(tel));
        bean.setEmail(BaseWrapper.decodeString(email));
        bean.setSmsmail(BaseWrapper.decodeString(smsmail));
        bean.setCompany(BaseWrapper.decodeString(company));
        bean.setLocale(locale);
        bean.setTimezone(timezone);
        bean.setPrstatusId(prstatusId);
        bean.setManagerId(managerId);
        bean.setEmailTypeId(emailTypeId);
        bean.setDefaultProjectId(defaultProjectId);
        bean.setActive(active);
        // Sends -1 for a missing date, unlike the 0 that Secured.setTimestamp uses for none.
        bean.setExpireDate(expireDate != null ? expireDate.getTime() : -1);
        bean.setLastVisited(lastVisited != null ? lastVisited.getTime() : -1);
        return bean;
    }
}
