/*
 * One Properties object holds every setting. The constructor fills it through
 * loadParametersFromConfig, and each getter and setter reads or writes it through get, set or is,
 * so changes stay in memory until updateConfig saves them. Subclasses only supply startServer;
 * JettyServer's main copies these properties into the System properties before serving.
 */
package gran.sman;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The server's settings, held as the properties of etc/vallalio.properties (relative to the
 * working directory). The keys are the names the web application reads from the System
 * properties and that Logger.saveLog prints; flags are stored as "yes" or "no", and a missing key
 * reads as "". The constructor loads the file; updateConfig writes it back.
 */
public abstract class Server {

    public static final String CONFIG_FILE = "etc/vallalio.properties";

    protected Properties props = new Properties();

    /**
     * Runs before any subclass constructor body, so a subclass constructor can already read the
     * settings.
     */
    public Server() {
        loadParametersFromConfig();
    }

    /**
     * Starts the web server as a child process and returns it, or null when it cannot be started.
     */
    public abstract Process startServer();

    /**
     * Replaces the settings in memory by those of the file. An unreadable file is logged and
     * leaves every setting empty.
     */
    public void loadParametersFromConfig() {
        // A fresh object replaces the old one, so keys removed from the file do not survive a
        // reload, and no earlier setting is kept after a failed read.
        props = new Properties();
        // try-with-resources closes the stream whether or not loading succeeds.
        try (InputStream in = new FileInputStream(CONFIG_FILE)) {
            props.load(in);
        } catch (IOException e) {
            // Read errors go to standard output, while updateConfig reports write errors on
            // ServerManager.log.
            System.out.println(CONFIG_FILE + ": " + e);
        }
    }

    /**
     * Writes the settings in memory to the file.
     */
    public void updateConfig() {
        try (OutputStream out = new FileOutputStream(CONFIG_FILE)) {
            // store writes every key in memory, including those set to "", and puts
            // SMNaming.mainTitle in the header comment.
            props.store(out, SMNaming.mainTitle);
        } catch (IOException e) {
            ServerManager.log.println(CONFIG_FILE + ": " + e);
        }
    }

    private String get(String key) {
        // Because a missing key gives "", the getters never return null, so JettyServer.main can
        // trim the port without a check.
        return props.getProperty(key, "");
    }

    private void set(String key, String value) {
        // A null value is stored as "" because Properties, being a Hashtable, refuses null values.
        props.setProperty(key, value == null ? "" : value);
    }

    private boolean is(String key) {
        // Only the exact text "yes" counts as true; "Yes", "true" or a missing key read as false.
        return get(key).equals("yes");
    }

    private void set(String key, boolean value) {
        set(key, value ? "yes" : "no");
    }

    /**
     * The port of a site URL such as "http://host:8888/path", or defaultPort when it names none.
     */
    private static String portOf(String url, String defaultPort) {
        String rest = url.substring(url.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        if (slash != -1) rest = rest.substring(0, slash);
        int colon = rest.indexOf(':');
        return colon == -1 ? defaultPort : rest.substring(colon + 1);
    }

    /**
     * The HTTP port comes from the HTTP site URL with 80 as its default, and the HTTPS port from
     * vallalio.HTTPSSiteURL with SMNaming.defaultSSLPort; neither port is stored as a key of its
     * own.
     */
    public String getHTTPPort() { return portOf(getHTTPSiteUrl(), "80"); }
    public String getHTTPSPort() { return portOf(get("vallalio.HTTPSSiteURL"), SMNaming.defaultSSLPort); }

    /**
     * The folder that holds the SQL scripts and the XML data files.
     */
    public String getSqlFilesDirectory() {
        // Not a setting: it is always etc/sql under the working directory, made absolute.
        return new File("etc/sql").getAbsolutePath();
    }

    public String getSiteUrl() { return get("vallalio.siteURL"); }
    public void setSiteUrl(String v) { set("vallalio.siteURL", v); }
    public String getHTTPSiteUrl() { return get("vallalio.HTTPSiteURL"); }
    public void setHTTPSiteUrl(String v) { set("vallalio.HTTPSiteURL", v); }
    public void setHTTPSSiteUrl(String v) { set("vallalio.HTTPSSiteURL", v); }
    /**
     * jetty.port is the value JettyServer.main trims and parses, so text that is not a number
     * stops the server process at startup.
     */
    public String getServerPort() { return get("jetty.port"); }
    public void setServerPort(String v) { set("jetty.port", v); }
    public String getUploadDirectory() { return get("vallalio.uploadDir"); }
    public void setUploadDirectory(String v) { set("vallalio.uploadDir", v); }
    public String getIndexDirectory() { return get("vallalio.indexDir"); }
    public void setIndexDirectory(String v) { set("vallalio.indexDir", v); }
    public String getEncoding() { return get("vallalio.encoding"); }
    public void setEncoding(String v) { set("vallalio.encoding", v); }
    public boolean isUseDebug() { return is("vallalio.debug"); }
    public void setUseDebug(boolean v) { set("vallalio.debug", v); }
    public boolean isUseCluster() { return is("vallalio.cluster"); }
    public void setUseCluster(boolean v) { set("vallalio.cluster", v); }
    public String getClusterName() { return get("vallalio.cluster.name"); }
    public void setClusterName(String v) { set("vallalio.cluster.name", v); }
    public boolean isUseSoap() { return is("vallalio.soap"); }
    public void setUseSoap(boolean v) { set("vallalio.soap", v); }

    /**
     * The keys under hibernate.connection hold the database connection; the dialect can only be
     * written here, as it has no getter.
     */
    public String getDatabaseUrl() { return get("hibernate.connection.url"); }
    public void setDatabaseUrl(String v) { set("hibernate.connection.url", v); }
    public String getDatabaseDriver() { return get("hibernate.connection.driver_class"); }
    public void setDatabaseDriver(String v) { set("hibernate.connection.driver_class", v); }
    public String getDatabaseLogin() { return get("hibernate.connection.username"); }
    public void setDatabaseLogin(String v) { set("hibernate.connection.username", v); }
    public String getDatabasePassword() { return get("hibernate.connection.password"); }
    public void setDatabasePassword(String v) { set("hibernate.connection.password", v); }
    public void setDialect(String v) { set("hibernate.dialect", v); }

    /**
     * Notification is the flag vallalio.sendMail; the sending server is described by the mail.smtp
     * keys together with mail.from and mail.transport.protocol.
     */
    public boolean isUseNotification() { return is("vallalio.sendMail"); }
    public void setUseNotification(boolean v) { set("vallalio.sendMail", v); }
    public String getSmtpHost() { return get("mail.smtp.host"); }
    public void setSmtpHost(String v) { set("mail.smtp.host", v); }
    public String getSmtpPort() { return get("mail.smtp.port"); }
    public void setSmtpPort(String v) { set("mail.smtp.port", v); }
    public String getMailFrom() { return get("mail.from"); }
    public void setMailFrom(String v) { set("mail.from", v); }
    public String getTransportProtocol() { return get("mail.transport.protocol"); }
    public void setTransportProtocol(String v) { set("mail.transport.protocol", v); }
    public String getSmtpLogin() { return get("mail.smtp.login"); }
    public void setSmtpLogin(String v) { set("mail.smtp.login", v); }
    public String getSmtpPassword() { return get("mail.smtp.password"); }
    public void setSmtpPassword(String v) { set("mail.smtp.password", v); }

    /**
     * Submit by email is the flag vallalio.FormMailNotification. The store host, port, user and
     * password use the mail.pop3 keys, but the protocol uses mail.store.protocol.
     */
    public boolean isUseSubmitByEmail() { return is("vallalio.FormMailNotification"); }
    public void setUseSubmitByEmail(boolean v) { set("vallalio.FormMailNotification", v); }
    public String getStoreHost() { return get("mail.pop3.host"); }
    public void setStoreHost(String v) { set("mail.pop3.host", v); }
    public String getStorePort() { return get("mail.pop3.port"); }
    public void setStorePort(String v) { set("mail.pop3.port", v); }
    public String getStoreProtocol() { return get("mail.store.protocol"); }
    public void setStoreProtocol(String v) { set("mail.store.protocol", v); }
    public String getStoreLogin() { return get("mail.pop3.user"); }
    public void setStoreLogin(String v) { set("mail.pop3.user", v); }
    public String getStorePassword() { return get("mail.pop3.password"); }
    public void setStorePassword(String v) { set("mail.pop3.password", v); }
    public boolean isMailForward() { return is("vallalio.forwardUnprocessed"); }
    public void setMailForward(boolean v) { set("vallalio.forwardUnprocessed", v); }
    public String getFwdAddress() { return get("vallalio.forwardEmail"); }
    public void setFwdAddress(String v) { set("vallalio.forwardEmail", v); }

    /**
     * Every LDAP setting lives under the ldap. prefix, and ldap.useLDAP is the only flag among
     * them.
     */
    public boolean isUseLDAP() { return is("ldap.useLDAP"); }
    public void setUseLDAP(boolean v) { set("ldap.useLDAP", v); }
    public String getLDAPHost() { return get("ldap.host"); }
    public void setLDAPHost(String v) { set("ldap.host", v); }
    public String getLDAPPort() { return get("ldap.port"); }
    public void setLDAPPort(String v) { set("ldap.port", v); }
    public String getLDAPAuthBy() { return get("ldap.authBy"); }
    public void setLDAPAuthBy(String v) { set("ldap.authBy", v); }
    public String getLdaploginAttrLDAP() { return get("ldap.loginAttrLDAP"); }
    public void setLdaploginAttrLDAP(String v) { set("ldap.loginAttrLDAP", v); }
    public String getLdapBaseDN() { return get("ldap.baseDN"); }
    public void setLdapBaseDN(String v) { set("ldap.baseDN", v); }
    public String getLdapUserDN() { return get("ldap.userDN"); }
    public void setLdapUserDN(String v) { set("ldap.userDN", v); }
    public String getLdapUserDNPassword() { return get("ldap.userDNPassword"); }
    public void setLdapUserDNPassword(String v) { set("ldap.userDNPassword", v); }
}
