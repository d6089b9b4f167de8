/*
 * Runs the Server Manager's database jobs end to end on the local PostgreSQL server, with
 * in-memory HSQLDB where a second DBMS or a password check is needed. The jobs covered are
 * connection tests, schema-level detection, running generated query lists, exporting data to XML
 * and loading it back, creating from an export, and upgrading. A test that needs a fresh
 * PostgreSQL database gets it from newDatabase, which records the name so the @After method drops
 * it. executeQueryCollection runs the queries from SchemaGenerator or GeneralDatabase and answers
 * with one status string per query, in query order.
 */
package gran.sman;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The database jobs of the Server Manager on the machine's PostgreSQL server, each on a database
 * of its own that the test makes and drops.
 */
public class DatabaseTest {

    /**
     * A base URL ending in a slash, so appending a database name gives that database's URL, as
     * newDatabase and the admin connection do.
     */
    static final String PG = TestDatabase.PG;
    static final String DRIVER = "org.postgresql.Driver";

    /**
     * Filled only by newDatabase and emptied of meaning after each test by dropDatabases; JUnit
     * makes a new instance per test method, so the list never spans tests.
     */
    private final List<String> databases = new ArrayList<>();
    /**
     * One GeneralDatabase per test instance; each test makes its own instance, so no state carries
     * between tests.
     */
    private final GeneralDatabase db = new GeneralDatabase(null);
    /**
     * Receives the Logger's output, so tests can search console.getText() for what a job logged.
     */
    private final JTextArea console = new JTextArea();

    @Before
    public void setUp() {
        // ServerManager.log is static, so it is replaced before every test and each test's console
        // then holds only that test's output.
        ServerManager.log = new Logger(console, null, new JCheckBox());
    }

    @After
    public void dropDatabases() throws Exception {
        // Runs even when a test fails, so no database outlives its test; "if exists" lets it pass
        // for a database the test already dropped itself, as testConnectionLeavesNoSessionOpen
        // does.
        for (String name : databases) TestDatabase.admin("drop database if exists " + name);
    }

    /** A new empty database; returns its URL. */
    private String newDatabase() throws Exception {
        // The nanosecond clock in lowercase hex gives each call a distinct name that is still a
        // valid unquoted identifier.
        String name = "sman_test_" + Long.toHexString(System.nanoTime());
        TestDatabase.admin("create database " + name);
        // Recorded before the URL is returned, so the database is dropped even if the test fails
        // right after.
        databases.add(name);
        return PG + name;
    }

    /**
     * Executes the statements in order over one connection, with user postgres and an empty
     * password; the first failing statement throws and the rest are skipped.
     */
    private static void run(String url, String... sql) throws Exception {
        try (Connection c = DriverManager.getConnection(url, "postgres", "")) {
            for (String s : sql) c.createStatement().executeUpdate(s);
        }
    }

    /**
     * The name is used as the temp file's suffix, so it carries the extension the reader expects,
     * such as .gsql or .xml; the text is written as UTF-8.
     */
    private static File file(String name, String text) throws Exception {
        File f = File.createTempFile("sman", name);
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void testConnectionPassesAndReportsFailures() throws Exception {
        assertEquals(Database.OK_RESULT, Database.testConnection(PG + "postgres", DRIVER, "postgres", "secret"));
        // The log records the connection attempt with the password masked, not in clear.
        assertTrue(console.getText().contains("password=******"));

        // PostgreSQL here trusts every password, so a bad password is shown on HSQLDB, the other DBMS
        // of dbms.xml: its first connection sets the password.
        String hsql = "jdbc:hsqldb:mem:pwtest";
        try (Connection c = DriverManager.getConnection(hsql, "SA", "")) {
            c.createStatement().execute("alter user SA set password 'right'");
            // A rejected login comes back as the dbConnFailedMess result string instead of an
            // exception.
            assertEquals(SMNaming.dbConnFailedMess, Database.testConnection(hsql, "org.hsqldb.jdbc.JDBCDriver", "SA", "wrong"));
            assertEquals(Database.OK_RESULT, Database.testConnection(hsql, "org.hsqldb.jdbc.JDBCDriver", "SA", "right"));
        }

        // An unknown driver class gets its own message, told apart from a failed login.
        assertEquals(SMNaming.driverClassNotFoundMess, Database.testConnection(PG + "postgres", "no.such.Driver", "postgres", ""));
    }

    @Test
    public void testConnectionLeavesNoSessionOpen() throws Exception {
        String url = newDatabase();
        // The drop below succeeds only if testConnection closed its connection before returning.
        assertEquals(Database.OK_RESULT, Database.testConnection(url, DRIVER, "postgres", ""));
        // PostgreSQL refuses to drop a database that a session still uses
        TestDatabase.admin("drop database " + url.substring(PG.length()));
    }

    @Test
    public void createRunsEveryQueryAndMarksTheFailedOne() throws Exception {
        String url = newDatabase();
        // Lines prefixed with %PGSQL% or %HSQL% apply only to that target, and #define binds a
        // placeholder that is replaced in later lines, so for PGSQL %TEXT% becomes text. The
        // misspelled create makes exactly one statement fail.
        File gsql = file(".gsql", String.join("\n",
                "-- a comment",
                "%PGSQL% #define %TEXT% text",
                "%HSQL% #define %TEXT% longvarchar",
                "%PGSQL% #define %NOW% now()",
                "create table gr_user (",
                "  user_id varchar(32) not null,",
                "  user_name %TEXT%,",
                "  user_created timestamp,",
                "  primary key (user_id));",
                "%HSQL% create table only_on_hsql (x int);",
                "create tabel broken (x int);",
                "create table gr_acl (acl_id varchar(32));"));
        // CDATA keeps the apostrophe raw, now="yes" asks for the current time, the literal NULL
        // becomes SQL null, and type="timestamp" passes the value as a timestamp.
        File xml = file(".xml", "<tsExportData><table name=\"gr_user\">"
                + "<row><data name=\"user_id\">1</data><data name=\"user_name\"><![CDATA[O'Brien]]></data>"
                + "<data name=\"user_created\" now=\"yes\"/></row>"
                + "<row><data name=\"user_id\">2</data><data name=\"user_name\">NULL</data>"
                + "<data name=\"user_created\" type=\"timestamp\">2024-01-02 13:04:05</data></row>"
                + "</table></tsExportData>");

        SchemaGenerator sg = new SchemaGenerator();
        // Worked count for PGSQL: the comment, the defines and the %HSQL% line yield nothing. That
        // leaves three statements from the script plus one insert per XML row, which is 5.
        List queries = new ArrayList(sg.getQueryCollection(gsql.getPath(), xml.getPath(), "PGSQL"));
        assertEquals("", sg.errorlog);
        assertEquals(5, queries.size());
        assertTrue(((String) queries.get(0)).contains("user_name text"));
        // The script's statements come first and the data inserts after them, and the apostrophe
        // is doubled inside the SQL literal.
        assertTrue(((String) queries.get(3)).contains("'O''Brien'"));

        // A database with no gr_user table counts as needing a fresh create.
        assertEquals(SMNaming.dbCREATENEW, db.isDbInitialized(url, DRIVER, "postgres", ""));
        // The bar's maximum is the query count; it ends at 5, so it advances once per query, the
        // failed one included.
        JProgressBar bar = new JProgressBar(0, queries.size());
        List results = new ArrayList(db.executeQueryCollection(queries, bar, "UTF-8", url, DRIVER, "postgres", ""));
        // The failure is marked at its own index and does not stop the queries after it.
        assertEquals(Arrays.asList(SMNaming.queryExecOk, SMNaming.queryExecFailed, SMNaming.queryExecOk,
                SMNaming.queryExecOk, SMNaming.queryExecOk), results);
        assertEquals(5, bar.getValue());
        assertTrue(console.getText().contains(SMNaming.dbInitFailed));

        try (Connection c = DriverManager.getConnection(url, "postgres", "")) {
            ResultSet rs = c.createStatement().executeQuery(
                    "select user_name, user_created from gr_user order by user_id");
            assertTrue(rs.next());
            assertEquals("O'Brien", rs.getString(1));
            assertNotNull(rs.getTimestamp(2));
            assertTrue(rs.next());
            assertNull(rs.getString(1));
            // The typed timestamp is stored to the second, and the second row's NULL text came
            // back as SQL null.
            assertEquals("2024-01-02 13:04:05.0", rs.getTimestamp(2).toString());
        }
    }

    @Test
    public void isDbInitializedTellsTheSchemaLevel() throws Exception {
        String url = newDatabase();
        // The levels traced here are: no gr_user gives CREATENEW; gr_user with a row gives UPDATE;
        // gr_acl with at least one row gives OK.
        assertEquals(SMNaming.dbCREATENEW, db.isDbInitialized(url, DRIVER, "postgres", ""));
        run(url, "create table gr_user (user_id varchar(32))", "insert into gr_user values ('1')");
        assertEquals(SMNaming.dbUPDATE, db.isDbInitialized(url, DRIVER, "postgres", ""));
        run(url, "create table gr_acl (acl_id varchar(32))");
        assertEquals("an empty gr_acl is not yet 3.0", SMNaming.dbUPDATE, db.isDbInitialized(url, DRIVER, "postgres", ""));
        run(url, "insert into gr_acl values ('1')");
        assertEquals(SMNaming.dbOK, db.isDbInitialized(url, DRIVER, "postgres", ""));
        // A database that cannot be reached is reported as CREATENEW rather than raising an error.
        assertEquals(SMNaming.dbCREATENEW, db.isDbInitialized(PG + "no_such_database", DRIVER, "postgres", ""));
    }

    @Test
    public void exportedDataLoadsIntoAnotherDatabase() throws Exception {
        // The columns cover text holding a CRLF, integer, numeric, double and timestamp, and row b
        // is all nulls.
        String table = "create table gr_task (task_id varchar(32), task_name text, task_number integer,"
                + " task_budget numeric(12,2), task_abudget double precision, task_submitdate timestamp)";
        String source = newDatabase();
        run(source, table,
                "insert into gr_task values ('a', 'Line one\r\nline two', 7, 12, 0.5, '2023-11-30 23:59:58')",
                "insert into gr_task values ('b', null, null, null, null, null)");
        File out = File.createTempFile("export", ".xml");
        out.deleteOnExit();
        String result = db.exportData(new JLabel(), out.getPath(), source, DRIVER, "postgres", "", "UTF-8");
        // The result is the message followed by the number of rows written, 2 here.
        assertEquals(SMNaming.totalExportedRowsMess + 2, result);

        String target = newDatabase();
        run(target, table);
        // A script holding only a comment yields no statements, so the list is just the export's
        // two inserts.
        File gsql = file(".gsql", "-- data only\n");
        List queries = new ArrayList(new SchemaGenerator().getQueryCollection(gsql.getPath(), out.getPath(), "PGSQL"));
        List results = new ArrayList(db.executeQueryCollection(queries, new JProgressBar(), "UTF-8", target, DRIVER, "postgres", ""));
        assertEquals(Arrays.asList(SMNaming.queryExecOk, SMNaming.queryExecOk), results);

        try (Connection c = DriverManager.getConnection(target, "postgres", "")) {
            Statement st = c.createStatement();
            ResultSet rs = st.executeQuery("select * from gr_task order by task_id");
            assertTrue(rs.next());
            // The stored CRLF comes back as a bare LF after the round trip.
            assertEquals("Line one\nline two", rs.getString("task_name"));
            assertEquals(7, rs.getInt("task_number"));
            assertEquals(12.0, rs.getDouble("task_budget"), 0);
            assertEquals(0.5, rs.getDouble("task_abudget"), 0);
            assertEquals("2023-11-30 23:59:58.0", rs.getTimestamp("task_submitdate").toString());
            assertTrue(rs.next());
            // Columns 2 to 6 of the all-null row stay null, not empty strings or zeros.
            for (int i = 2; i <= 6; i++) assertNull(rs.getObject(i));
        }
    }

    @Test
    public void decimalBooleanAndClobValuesSurviveAnExport() throws Exception {
        // HSQLDB reports these columns as DECIMAL, BOOLEAN and CLOB
        String table = "create table gr_task (task_id varchar(32), task_budget decimal(12,2),"
                + " task_closed boolean, task_description clob)";
        // Each in-memory HSQLDB database is named in its URL, so source and target are separate
        // databases.
        String hsql = "org.hsqldb.jdbc.JDBCDriver", source = "jdbc:hsqldb:mem:exsource", target = "jdbc:hsqldb:mem:extarget";
        run(source, table, "insert into gr_task values ('a', 12.5, true, 'Line one')");
        run(target, table);
        File out = File.createTempFile("export", ".xml");
        out.deleteOnExit();
        db.exportData(new JLabel(), out.getPath(), source, hsql, "postgres", "", "UTF-8");
        List queries = new ArrayList(new SchemaGenerator().getQueryCollection(file(".gsql", "-- data only\n").getPath(), out.getPath(), "HSQL"));
        db.executeQueryCollection(queries, new JProgressBar(), "UTF-8", target, hsql, "postgres", "");

        try (Connection c = DriverManager.getConnection(target, "postgres", "")) {
            ResultSet rs = c.createStatement().executeQuery("select * from gr_task");
            assertTrue(rs.next());
            assertEquals(12.5, rs.getDouble("task_budget"), 0);
            assertTrue(rs.getBoolean("task_closed"));
            assertEquals("Line one", rs.getString("task_description"));
        }
    }

    @Test
    public void anExportOfANewDatabaseCreatesAnotherWithTheKeys() throws Exception {
        // Builds a full database from the shipped script and data and sets TestDatabase.url to it.
        TestDatabase.create("PGSQL");
        File out = File.createTempFile("export", ".xml");
        out.deleteOnExit();
        db.exportData(new JLabel(), out.getPath(), TestDatabase.url, DRIVER, "postgres", "", "UTF-8");

        String target = newDatabase();
        // createDatabase takes the export file as its data in place of the shipped data.
        List queries = new ArrayList(db.createDatabase("PGSQL", out.getPath()));
        List results = new ArrayList(db.executeQueryCollection(queries, new JProgressBar(), "UTF-8", target, DRIVER, "postgres", ""));
        assertEquals(Collections.nCopies(queries.size(), SMNaming.queryExecOk), results);
        // The delete throws only if something protects the row, so an SQLException shows the
        // target got its keys as well as its rows.
        try {
            run(target, "delete from gr_status where status_id = '1'");
            fail("the root task is in it");
        } catch (java.sql.SQLException e) { }
    }

    @Test
    public void upgradeBringsA28DatabaseTo30() throws Exception {
        TestDatabase.create("PGSQL");
        String url = TestDatabase.url;
        // a 2.8 database: the 3.0 tables but gr_rolestatus and gr_acl
        run(url, "drop table gr_acl", "drop table gr_rolestatus");
        // With gr_user rows present and gr_acl gone, the database reads as UPDATE.
        assertEquals(SMNaming.dbUPDATE, db.isDbInitialized(url, DRIVER, "postgres", ""));

        List upgrade = new ArrayList(db.upgradeDatabase("PGSQL"));
        List results = new ArrayList(db.executeQueryCollection(upgrade, new JProgressBar(), "UTF-8", url, DRIVER, "postgres", ""));
        assertEquals(Collections.nCopies(upgrade.size(), SMNaming.queryExecOk), results);
        assertEquals(SMNaming.dbOK, db.isDbInitialized(url, DRIVER, "postgres", ""));
        try (Connection c = DriverManager.getConnection(url, "postgres", "")) {
            // The upgrade gives user 1 an ACL row on task 1 with status 1.
            ResultSet rs = c.createStatement().executeQuery("select acl_task, acl_prstatus from gr_acl where acl_user='1'");
            assertTrue(rs.next());
            assertEquals("1", rs.getString(1));
            assertEquals("1", rs.getString(2));
            rs = c.createStatement().executeQuery("select count(*) from gr_rolestatus where rolestatus_prstatus='1'");
            rs.next();
            // the two tables and the ACL insert, then one row of update-28-30/en.xml each, then the five keys
            assertEquals(upgrade.size() - 8, rs.getInt(1));
            rs = c.createStatement().executeQuery("select count(*) from information_schema.table_constraints"
                    + " where constraint_type = 'FOREIGN KEY' and table_name in ('gr_acl', 'gr_rolestatus')");
            rs.next();
            // The two tables made by the upgrade carry five foreign keys between them.
            assertEquals(5, rs.getInt(1));
        }
    }
}
