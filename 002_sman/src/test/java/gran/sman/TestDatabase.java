package gran.sman;


import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * A database made as the Server Manager's Create Database makes it, from etc/sql/script.gsql and
 * etc/sql/en.xml, with the hibernate.* System properties that gran.app.Config reads pointing at
 * it. Config keeps its session factory for the life of the JVM, so each test class (run in a JVM
 * of its own) makes one database.
 */
public class TestDatabase {

    public static final String PG = "jdbc:postgresql://127.0.0.1:5432/";

    /** The URL of the database made last. */
    public static String url;
    public static String driver;
    public static String user;

    /**
     * Makes a new database for sgenName, "PGSQL" (on the machine's PostgreSQL server, dropped when
     * the JVM ends) or "HSQL" (in memory), and returns the result of each query.
     */
    public static List<String> create(String sgenName) throws Exception {
        ServerManager.log = new Logger(new JTextArea(), null, new JCheckBox());
        String dialect;
        if (sgenName.equals("PGSQL")) {
            final String name = "gran_test_" + Long.toHexString(System.nanoTime());
            admin("create database " + name);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try { admin("drop database if exists " + name + " with (force)"); } catch (Exception e) { }
            }));
            url = PG + name;
            driver = "org.postgresql.Driver";
            user = "postgres";
            dialect = "net.sf.hibernate.dialect.PostgreSQLDialect";
        } else {
            url = "jdbc:hsqldb:mem:gran_test";
            driver = "org.hsqldb.jdbc.JDBCDriver";
            user = "SA";
            dialect = "net.sf.hibernate.dialect.HSQLDialect";
        }
        GeneralDatabase db = new GeneralDatabase(null);
        List queries = new ArrayList(db.createDatabase(sgenName, new File("etc/sql/en.xml").getAbsolutePath()));
        List<String> results = new ArrayList<>(db.executeQueryCollection(queries, new JProgressBar(), "UTF-8", url, driver, user, ""));
        System.setProperty("hibernate.connection.url", url);
        System.setProperty("hibernate.connection.driver_class", driver);
        System.setProperty("hibernate.connection.username", user);
        System.setProperty("hibernate.connection.password", "");
        System.setProperty("hibernate.dialect", dialect);
        return results;
    }

    /** runs the statements on the database made last */
    public static void sql(String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(url, user, "")) {
            for (String s : statements) c.createStatement().executeUpdate(s);
        }
    }

    /** runs sql on the PostgreSQL server's postgres database */
    static void admin(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(PG + "postgres", "postgres", "")) {
            c.createStatement().executeUpdate(sql);
        }
    }
}
