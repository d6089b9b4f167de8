/*
 * Holds one user as it crosses the User service: login, name, contact and locale settings, the ids
 * of the user's role, manager, email type and default project, an active flag and two dates. Every
 * field is read and written directly through its getter and setter, with no checks.
 */
package com.vallalio.soap.bean;

/** A user as the User service sends it. Dates are milliseconds, -1 for none; hidden fields are null. */
public class UserBean {
    private String id;
    /**
     * The login name, separate from the display name below; both are null until set.
     */
    private String login;
    private String name;
    /**
     * Contact fields are free strings; no format is checked, so an email address is taken as
     * given.
     */
    private String tel;
    private String email;
    private String smsmail;
    private String company;
    /**
     * Locale and time zone are kept as strings, not as Locale or TimeZone objects.
     */
    private String locale;
    private String timezone;
    /**
     * Role, manager, email type and default project are held only as ids, never as nested beans.
     */
    private String prstatusId;
    private String managerId;
    private String emailTypeId;
    private String defaultProjectId;
    /**
     * A primitive boolean, so a hidden or unset flag reads false, not null.
     */
    private boolean active;
    /**
     * Primitive longs: an unset date reads 0; -1 appears only when the producer sets it.
     */
    private long expireDate;
    private long lastVisited;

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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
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

    public String getPrstatusId() {
        return prstatusId;
    }

    public void setPrstatusId(String prstatusId) {
        this.prstatusId = prstatusId;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getEmailTypeId() {
        return emailTypeId;
    }

    public void setEmailTypeId(String emailTypeId) {
        this.emailTypeId = emailTypeId;
    }

    public String getDefaultProjectId() {
        return defaultProjectId;
    }

    public void setDefaultProjectId(String defaultProjectId) {
        this.defaultProjectId = defaultProjectId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public long getLastVisited() {
        return lastVisited;
    }

    public void setLastVisited(long lastVisited) {
        this.lastVisited = lastVisited;
    }
}
