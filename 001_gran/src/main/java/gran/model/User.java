/*
 * Holds one user account as a serializable bean, with a plain getter and setter for each field and
 * no checks or derived values. The manager field points at another User, so accounts link upward
 * through their managers. SecuredUserBean reads these fields and turns the related objects
 * (status, manager, email type, default project) into their ids. Every rule about these values
 * therefore lives in the code that fills and reads the bean.
 */
package gran.model;

import java.io.Serializable;
import java.sql.Timestamp;

/** A user account; users form a tree through their manager (gr_user). */
public class User implements Serializable {
    private String id;
    private String login;
    /**
     * SecuredUserBean does not copy the password, so it never reaches that bean's SOAP form.
     */
    private String password;
    private String name;
    private String tel;
    private String email;
    private String smsmail;
    /**
     * Numeric flag: SecuredUserBean counts null and 0 as inactive and any other value as active.
     */
    private Integer active;
    private String locale;
    private String timezone;
    /**
     * May be null; SecuredUserBean's SOAP form sends -1 for a missing time, as it does for
     * expireDate.
     */
    private Timestamp lastVisited;
    private Integer childAllowed;
    private Timestamp expireDate;
    private String company;
    private Prstatus prstatus;
    /**
     * The managing user, or null where the chain of managers ends; SecuredUserBean checks for null
     * before it reads the id.
     */
    private User manager;
    private EmailType emailType;
    /**
     * A task, not a separate project type; SecuredUserBean passes on only its id.
     */
    private Task defaultProject;

    public User() {
    }

    /**
     * Fills only identity, status and manager. Every other field stays null, so SecuredUserBean
     * reads such a user as inactive until setActive is called.
     */
    public User(String id, String login, String name, Prstatus prstatus, User manager) {
        this.id = id;
        this.login = login;
        this.name = name;
        this.prstatus = prstatus;
        this.manager = manager;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSmsmail() {
        return smsmail;
    }

    public void setSmsmail(String smsmail) {
        this.smsmail = smsmail;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Timestamp getLastVisited() {
        return lastVisited;
    }

    public void setLastVisited(Timestamp lastVisited) {
        this.lastVisited = lastVisited;
    }

    public Integer getChildAllowed() {
        return childAllowed;
    }

    public void setChildAllowed(Integer childAllowed) {
        this.childAllowed = childAllowed;
    }

    public Timestamp getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Timestamp expireDate) {
        this.expireDate = expireDate;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public Prstatus getPrstatus() {
        return prstatus;
    }

    public void setPrstatus(Prstatus prstatus) {
        this.prstatus = prstatus;
    }

    public User getManager() {
        return manager;
    }

    public void setManager(User manager) {
        this.manager = manager;
    }

    public EmailType getEmailType() {
        return emailType;
    }

    public void setEmailType(EmailType emailType) {
        this.emailType = emailType;
    }

    public Task getDefaultProject() {
        return defaultProject;
    }

    public void setDefaultProject(Task defaultProject) {
        this.defaultProject = defaultProject;
    }
}
