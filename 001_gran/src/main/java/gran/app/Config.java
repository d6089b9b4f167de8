package gran.app;

import gran.exception.GranException;

import java.util.Enumeration;
import java.util.Properties;

import javax.mail.Session;
import javax.servlet.ServletContext;

import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

/**
 * The settings of the web application. They are read from the System properties, which the web
 * server sets from etc/vallalio.properties (gran.sman.JettyServer); flags are stored as "yes" or
 * "no". The Hibernate session factory and the mail session are made from the same properties on
 * first use.
 */
public class Config {

    /** the mapped classes, one gran/model/X.hbm.xml each */
    private static final String[] MODEL = {"Acl", "Category", "ContentType", "EmailType", "Filter",
        "Longtext", "MailImport", "Message", "Mprstatus", "Mstatus", "Priority", "Prstatus",
        "Report", "Resolution", "Rtype", "Script", "ScriptType", "Status", "Subscriber", "Task",
        "Transition", "Udf", "Udflist", "Udfsource", "Udfval", "User", "Workflow"};

    private static Config instance;

    private SessionFactory sessionFactory;
    private Session session;

    public static synchronized Config getInstance() {
        if (instance == null) instance = new Config();
        return instance;
    }

    /**
     * Takes the web application's context parameters as settings, where the System properties
     * (the command line, or the settings file the web server loads) do not already give them.
     */
    public static void loadConfig(ServletContext context) {
        for (Enumeration names = context.getInitParameterNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            if (System.getProperty(name) == null) System.setProperty(name, context.getInitParameter(name));
        }
    }

    /**
     * Fails unless the settings name the database.
     */
    public void checkCommandLineParametres() throws GranException {
        String[] keys = {"hibernate.connection.url", "hibernate.connection.driver_class", "hibernate.dialect"};
        for (int i = 0; i < keys.length; i++)
            if (System.getProperty(keys[i]) == null) throw new GranException(keys[i] + " is null");
    }

    /**
     * The Hibernate session factory over the gran.model mappings, with the hibernate.* settings.
     */
    public synchronized SessionFactory getSessionFactory() throws GranException {
        if (sessionFactory == null) {
            try {
                Configuration cfg = new Configuration();
                cfg.setProperties(System.getProperties());
                for (int i = 0; i < MODEL.length; i++)
                    cfg.addClass(Class.forName("gran.model." + MODEL[i]));
                sessionFactory = cfg.buildSessionFactory();
            } catch (Exception e) {
                throw new GranException(e);
            }
        }
        return sessionFactory;
    }

    /**
     * The mail session over the mail.* settings.
     */
    public synchronized Session getSession() {
        if (session == null) {
            Properties props = new Properties();
            props.putAll(System.getProperties());
            session = Session.getInstance(props);
        }
        return session;
    }

    private static boolean is(String key) {
        String value = System.getProperty(key);
        return "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    public boolean isSOAP() {
        return is("vallalio.soap");
    }

    /** the servers of a cluster share the database, vallalio.cluster */
    public boolean isCluster() {
        return is("vallalio.cluster");
    }

    public String getClusterName() {
        return System.getProperty("vallalio.cluster.name");
    }

    public boolean isSendMail() {
        return is("vallalio.sendMail");
    }

    /** whether mail is read from the POP3 box (submit by email) */
    public boolean isFormMailNotification() {
        return is("vallalio.FormMailNotification");
    }

    public boolean isForwardUnprocessed() {
        return is("vallalio.forwardUnprocessed");
    }

    public String getForwardEmail() {
        return System.getProperty("vallalio.forwardEmail");
    }

    /** the charset of requests and mail */
    public String getEncoding() {
        return System.getProperty("vallalio.encoding");
    }

    public String getUploadDir() {
        return System.getProperty("vallalio.uploadDir");
    }

    /** the licensed number of users, vallalio.license.units */
    public String getLicenseUnits() {
        return System.getProperty("vallalio.license.units");
    }
}
