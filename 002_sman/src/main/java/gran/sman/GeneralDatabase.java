/*
 * Manages the application database over JDBC for a server-manager UI. It runs lists of SQL
 * statements from a schema generator to create or upgrade the schema, probes whether the schema is
 * present, exports a fixed list of tables to an XML file, and reads DBMS definitions from a config
 * file. Connections come from getConnection, either from explicit URL, driver, user and password
 * or from the Server given to the constructor. The long runs, executeQueryCollection and
 * exportData, report progress to Swing components and the shared ServerManager.log, and they end
 * early when their stop flags are set from outside between steps. Most errors are caught and
 * logged rather than thrown, so callers get empty lists, status strings or null instead of
 * exceptions.
 */
package gran.sman;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JLabel;

public class GeneralDatabase extends Database
{
    /**
     * Source of the connection settings for the no-argument isDbInitialized; nothing else in this
     * class reads it.
     */
    private Server server;

    /**
     * Polled before each statement in executeQueryCollection; once it is true the remaining
     * statements are skipped, and the returned status list is shorter than the input.
     */
    private boolean stopQueriesExecuting;
    /**
     * Polled before each table and each row. Nothing here resets it: the Server Manager clears it
     * before each export, as it clears stopQueriesExecuting before each run.
     */
    private boolean stopExportExecuting;


    /**
     * Tables exported by exportData, in this order. Each becomes one table element named in lower
     * case, and a name that cannot be queried yields an empty element rather than stopping the
     * export.
     */
    private String[] tables;

    public boolean isStopQueriesExecuting()
    {
        return stopQueriesExecuting;
    }
    public void setStopQueriesExecuting(boolean stopQueriesExecuting)
    {
        this.stopQueriesExecuting = stopQueriesExecuting;
    }
    public void setStopExportExecuting(boolean stopExportExecuting)
    {
        this.stopExportExecuting = stopExportExecuting;
    }

    public GeneralDatabase (Server server)
    {
        // Flags and the table list are set before the server is stored, so a new instance always
        // starts with both stop flags false.
        initialize();
        this.server = server;
    }

    private final void initialize ()
    {
        stopQueriesExecuting = false;
        stopExportExecuting = false;
        tables = new String[] {
                "gr_category",
                "gr_catrelation",
                "gr_cprstatus",
                "gr_contenttype",
                "gr_emailtype",
                "gr_filter",
                "gr_fvalue",
                "gr_longtext",
                "gr_mailimport",
                "gr_message",
                "gr_mprstatus",
                "gr_mstatus",
                "gr_notification",
                "gr_priority",
                "gr_acl",
                "gr_currentfilter",
                "gr_report",
                "gr_rtype",
                "gr_resolution",
                "gr_rolestatus",
                "gr_status",
                "gr_subscriber",
                "gr_task",
                "gr_transition",
                "gr_udf",
                "gr_udflist",
                "gr_udfsource",
                "gr_udfval",
                "gr_user",
                "gr_workflow",
                "gr_registration",
                "gr_filtertype",
                "gr_script",
                "gr_scripttype",
                "gr_prstatus"
        };
    }


    /**
     * Runs each string of insertQueries as an update on one connection and returns one status per
     * statement attempted, queryExecOk or queryExecFailed, in input order. A failing statement is
     * logged and the loop moves on, so three queries where the second fails give [ok, failed, ok]
     * and leave the progress bar at 3. If no connection can be made, the list is empty.
     */
    public Collection executeQueryCollection (Collection insertQueries,
                                              javax.swing.JProgressBar progressBar,
                                              String encoding,
                                              String dbUrl,
                                              String dbDriver,
                                              String dbUser,
                                              String dbPassword)
    {
        ArrayList executeStatus = new ArrayList ();
        boolean isError = false;
        int counter = 1;

        try
        {
            // getConnection returns null rather than throwing, so this check is the only sign that
            // the driver could not load or the login failed.
            Connection con = getConnection (dbUrl, dbDriver, dbUser, dbPassword);

            if (con == null)
            {
                ServerManager.log.println (SMNaming.dbConnFailedMess);
                return executeStatus;
            }

            Statement stmt = con.createStatement ();
            String query = "";

            // Clears any prefix left by an earlier call such as saveLog, so each logged query line
            // stands alone.
            ServerManager.log.setPrefix("");
            Iterator qIter = insertQueries.iterator ();
            // The stop flag is read before each statement, so a statement that is already running
            // is finished before the loop ends.
            while (qIter.hasNext ()&&!stopQueriesExecuting)
            {
                try
                {
                    query = (String) qIter.next ();
                    // Surrounding whitespace is trimmed before the statement goes to the driver;
                    // the untrimmed text is what gets logged.
                    stmt.executeUpdate (query.trim ());
                    if (ServerManager.log.useDebug())
                    {
                        ServerManager.log.println (query);
                    }
                    executeStatus.add (SMNaming.queryExecOk);
                }
                catch (Exception e)
                {
                    // Per-statement catch: the error is logged together with the query text and
                    // recorded as queryExecFailed, and isError switches the final summary to
                    // dbInitFailed.
                    e.printStackTrace ();
                    isError = true;
                    ServerManager.log.println (SMNaming.queryExecFailedLogStart);
                    ServerManager.log.println (query);
                    ServerManager.log.println (SMNaming.queryExecFailedLogFin);
                    ServerManager.log.println (e+"");
                    executeStatus.add (SMNaming.queryExecFailed);
                }
                // counter runs 1, 2, 3 and so on and counts failed statements too, so a bar whose
                // maximum is the query count reaches its end when the last statement has run.
                progressBar.setValue (counter);
                progressBar.repaint ();
                counter++;
            }

            // One failure anywhere is enough for the failure summary.
            if (isError)
            {
                ServerManager.log.println (SMNaming.dbInitFailed);
            }
            else
            {
                ServerManager.log.println (SMNaming.dbInitOk);
            }

            stmt.close ();
            con.close ();
        }
        catch (Exception ee)
        {
            // Reached if the statement cannot be created or closed; the statuses gathered up to
            // that point are still returned.
            ee.printStackTrace ();
            ServerManager.log.println (SMNaming.queriesExecFailedMess+ee);
        }
        return executeStatus;
    }
    /**
     * Asks SchemaGenerator for the statements built from the script file and the XML file for the
     * named DBMS, then logs its errorlog text. If generation throws, nothing is added and an empty
     * list is returned.
     */
    private final ArrayList getScript(String fname, String xml, String dbms_name)
    {

        ArrayList insertQueries = new ArrayList ();
        try
        {
            SchemaGenerator sg = new SchemaGenerator();
            insertQueries.addAll (sg.getQueryCollection (fname, xml, dbms_name));
            ServerManager.log.println (sg.errorlog);
        }
        catch (Exception ee)
        {
            ee.printStackTrace ();
            ServerManager.log.println (SMNaming.queriesExecFailedMess+ee);
        }
        return insertQueries;
    }

    public Collection createDatabase (String dbms_name, String xml)
    {
        // The relative path is resolved against the process's working directory, so it points at
        // the script only when that directory is the install folder.
        return getScript ("./etc/sql/script.gsql", xml, dbms_name);
    }

    public Collection upgradeDatabase (String dbms_name)
    {
        // Upgrades use a fixed update script and the en.xml beside it. Only the XML path is made
        // absolute, and both paths are resolved from the working directory.
        return getScript ("./etc/sql/update-28-30/update-28-30.gsql",
                new File ("etc/sql/update-28-30/en.xml").getAbsolutePath(), dbms_name);
    }

    /** Export data. Must be blocking method. */
    public String exportData(JLabel exportingTableLabel, String fileName, String dbUrl, String driver, String user, String password, String encoding)
    {
        // The returned message always carries the rows read, even when saving or a later step
        // fails.
        int rows_count=0; // count exported rows

        // One formatter is shared by every date, time and timestamp column. The pattern has no
        // fraction field, so milliseconds are not written.
        java.text.DateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // date format

        try
        {
            // checkLS passes numeric text through fixInt and text values through checkString
            // before they enter the document.
            CheckLineSeparator checkLS = new CheckLineSeparator("\n");
            Connection con = getConnection (dbUrl, driver, user, password);

            if (con == null)
            {
                ServerManager.log.println (SMNaming.dbConnFailedMess);
                return SMNaming.dbConnFailedMess;
            }

            Statement stmt = con.createStatement ();
            ResultSet rs = null;

            // build DOM document
            org.w3c.dom.Document document = new org.apache.xerces.dom.DOMImplementationImpl ().createDocument(null, "tsExportData", null);
            org.w3c.dom.Element root = document.getDocumentElement();
            // Each table is read whole into the in-memory DOM. Nothing is written to disk until
            // every table has been read or the export has been stopped.
            for (int j=0;!stopExportExecuting&&j<tables.length;j++)
            {
                String tableName = tables[j];
                int internal_rows_count = 0;
                // The label shows the current table name in upper case, centred by the HTML
                // wrapper.
                exportingTableLabel.setText("<html><center>"+tableName.toUpperCase()+"</center></html>");
                exportingTableLabel.repaint();
                ServerManager.log.print("Processing "+tableName.toUpperCase()+" ");

                org.w3c.dom.Element table = document.createElement("table");
                table.setAttribute("name",tableName.toLowerCase());
                // A failure while querying or reading a table is caught per table. Rows read
                // before the failure stay in the element, the element is still added, and the next
                // table is tried.
                try
                {
                    // read table data
                    rs = stmt.executeQuery ("select * from "+tableName);
                    ResultSetMetaData rsmd = rs.getMetaData ();
                    int column_count = rsmd.getColumnCount ();
                    Map internal_types = new HashMap ();   // internal rs type of column
                    for (int index=1;index<=column_count;index++)
                    {
                        // Column types are read once per table and keyed by column index starting
                        // at 1, so the switch below does not ask the metadata again for each row.
                        internal_types.put (new Integer(index), new Integer (rsmd.getColumnType(index)));
                    }
                    // rs.next() runs before the flag check, so when a stop is requested one more
                    // row is fetched but not exported.
                    while (rs.next () && !stopExportExecuting)
                    {
                        org.w3c.dom.Element row = document.createElement("row");

                        for (int index = 1; index <= column_count; index++)
                        {
                            org.w3c.dom.Element data_element = document.createElement ("data");
                            // Column names are lower-cased, as table names are, so the XML names
                            // do not depend on the case the DBMS reports.
                            data_element.setAttribute ("name",rsmd.getColumnName (index).toLowerCase ());

                            // A SQL NULL of any column type becomes the text NULL with no type
                            // attribute, before the type switch is reached.
                            if (rs.getObject (index)==null)
                            {
                                data_element.appendChild (document.createTextNode("NULL"));
                            }
                            else
                            {
                                // Numbers get type "num", and dates and times get "date", "time"
                                // or "timestamp". Text columns, and BIT and BOOLEAN ones in the
                                // DBMS's own text, get no type attribute and go into CDATA.
                                switch (((java.lang.Integer)internal_types.get (new Integer (index))).intValue ())
                                {
                                    case java.sql.Types.TINYINT :
                                    {
                                        // Whole numbers are written as their decimal text; for
                                        // example, a BIGINT 12345 gives data text 12345 with type
                                        // num.
                                        data_element.appendChild (document.createTextNode((""+rs.getByte (index)).equals ("")?"0":(""+rs.getByte (index)))); // number clause
                                        data_element.setAttribute ("type","num");
                                        break;
                                    }
                                    case java.sql.Types.SMALLINT :
                                    {
                                        data_element.appendChild (document.createTextNode((""+rs.getShort (index)).equals ("")?"0":(""+rs.getShort (index)))); // number clause
                                        data_element.setAttribute ("type","num");
                                        break;
                                    }
                                    case java.sql.Types.INTEGER :
                                    {
                                        data_element.appendChild (document.createTextNode((""+rs.getInt (index)).equals ("")?"0":(""+rs.getInt (index)))); // number clause
                                        data_element.setAttribute ("type","num");
                                        break;
                                    }
                                    case java.sql.Types.BIGINT :
                                    {
                                        data_element.appendChild (document.createTextNode((""+rs.getLong (index)).equals ("")?"0":(""+rs.getLong (index)))); // number clause
                                        data_element.setAttribute ("type","num");
                                        break;
                                    }
                                    case java.sql.Types.DECIMAL :
                                    case java.sql.Types.NUMERIC :
                                    {
                                        // DECIMAL, NUMERIC, REAL and DOUBLE are all read with
                                        // getDouble and FLOAT with getFloat. The resulting text
                                        // goes through fixInt before it is stored.
                                        data_element.appendChild (document.createTextNode((""+rs.getDouble (index)).equals ("")?"0":checkLS.fixInt(""+rs.getDouble (index)))); // number clause
                                        data_element.setAttribute ("type","num");
                                        break;
                                    }
                                    case java.sql.Types.REAL :
                                    {
                                        data_element.appendChild (document.createTextNode((""+rs.getDouble (index)).equals ("")?"0":checkLS.fixInt(""+rs.getDouble (index)))); // number clause
                                        data_element.setAttribute ("type","num");
                                        break;
                                    }
                                    case java.sql.Types.FLOAT :
                                    {
                                        data_element.appendChild (document.createTextNode((""+rs.getFloat (index)).equals ("")?"0":checkLS.fixInt(""+rs.getFloat (index)))); // number clause
                                        data_element.setAttribute ("type","num");
                                        break;
                                    }
                                    case java.sql.Types.DOUBLE :
                                    {
                                        data_element.appendChild (document.createTextNode((""+rs.getDouble (index)).equals ("")?"0":checkLS.fixInt(""+rs.getDouble (index)))); // number clause
                                        data_element.setAttribute ("type","num");
                                        break;
                                    }
                                    case java.sql.Types.VARCHAR :
                                    {
                                        // An empty VARCHAR is written as the same NULL text as a
                                        // SQL NULL. Any other text goes into a CDATA section after
                                        // checkString, so markup characters need no escaping.
                                        data_element.appendChild ((rs.getString (index)).equals ("")?
                                                document.createTextNode("NULL"): // Value is NULL
                                                document.createCDATASection(checkLS.checkString(rs.getString (index)))); // text clause
                                        break;
                                    }
                                    case java.sql.Types.LONGVARCHAR :
                                    case java.sql.Types.CLOB :
                                    // BIT and BOOLEAN share the text branch, so they are stored as
                                    // whatever string the driver returns for them.
                                    case java.sql.Types.BIT :
                                    case java.sql.Types.BOOLEAN :
                                    {
                                        data_element.appendChild ((rs.getString (index)).equals ("")?
                                                document.createTextNode("NULL"): // Value is NULL
                                                document.createCDATASection(checkLS.checkString(rs.getString (index)))); // text clause
                                        break;
                                    }
                                    case java.sql.Types.CHAR :
                                    {
                                        data_element.appendChild ((rs.getString (index)).equals ("")?
                                                document.createTextNode("NULL"): // Value is NULL
                                                document.createCDATASection(checkLS.checkString(rs.getString (index)))); // text clause
                                        break;
                                    }
                                    case java.sql.Types.DATE :
                                    {
                                        // DATE and TIME values are formatted with the full
                                        // date-and-time pattern, so a DATE also carries a time
                                        // part and a TIME also carries a date part.
                                        data_element.appendChild (document.createTextNode(df.format (rs.getDate (index)))); // date clause
                                        data_element.setAttribute ("type","date");
                                        break;
                                    }
                                    case java.sql.Types.TIME :
                                    {
                                        data_element.appendChild (document.createTextNode(df.format (rs.getTime (index)))); // time clause
                                        data_element.setAttribute ("type","time");
                                        break;
                                    }
                                    case java.sql.Types.TIMESTAMP :
                                    {
                                        // Unlike DATE and TIME, timestamps go into a CDATA section
                                        // instead of a plain text node.
                                        data_element.appendChild (document.createCDATASection(df.format (rs.getTimestamp (index)))); // timestamp clause
                                        data_element.setAttribute ("type","timestamp");
                                        break;
                                    }
                                    case java.sql.Types.BLOB :
                                    {
                                        // BLOB content is written as the string form of the object
                                        // the driver returns, not as encoded bytes.
                                        data_element.appendChild (document.createTextNode(rs.getObject (index)+""));
                                        break;
                                    }
                                    default :
                                    {
                                        // Any type not listed here, including binary types other
                                        // than BLOB, is written as the text NULL.
                                        data_element.appendChild (document.createTextNode("NULL"));
                                        break;
                                    }
                                }
                            }
                            row.appendChild(data_element);
                        }

                        internal_rows_count++;
                        // Prints one progress dot per thousand rows, after rows 999, 1999 and so
                        // on; a 2500-row table logs two dots before the closing '. done. 2500
                        // rows.'
                        if (internal_rows_count%1000==999) ServerManager.log.print(".");
                        table.appendChild(row);
                    }
                }
                catch (Exception ee)
                {
                    ee.printStackTrace ();
                }
                ServerManager.log.print(". done. "+internal_rows_count+" rows.\n");
                // The table element is appended even when its query failed or a stop cut it short,
                // and its row count is added to the total.
                root.appendChild(table);
                rows_count+=internal_rows_count;
            }
            // Running the next query on the same statement closes the previous result set, so only
            // the last one is closed here, if any table could be read.
            if (rs != null) rs.close ();
            stmt.close ();
            con.close ();

            // The connection is already closed when the file is opened. A file that cannot be
            // created is reported by the outer catch, and nothing is written.
            java.io.FileOutputStream fos = new java.io.FileOutputStream(fileName);
            try
            {
                ServerManager.log.print("Saving to file ...");
                // The serializer writes the whole document in the caller's encoding, with
                // indentation turned on by the third OutputFormat argument.
                org.apache.xml.serialize.XMLSerializer serializer =
                        new org.apache.xml.serialize.XMLSerializer (
                                fos,
                                new org.apache.xml.serialize.OutputFormat (
                                        document,
                                        encoding,
                                        true));

                serializer.serialize( document );
                ServerManager.log.print(" done.");
            }
            catch ( java.io.IOException e )
            {
                ServerManager.log.println(e.toString ());
            }
            finally
            {
                // The stream is closed whether or not serializing succeeded; a serializing
                // IOException is only logged, not passed on.
                fos.close ();
            }
        }
        catch (Exception ee)
        {
            // The full stack trace is captured into a string so that it lands in the shared log
            // together with the message.
            String error_str = "";
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream ();
            ee.printStackTrace (new java.io.PrintStream (baos, true));
            error_str = baos.toString();

            ServerManager.log.println ((SMNaming.queriesExecFailedMess+ee+error_str));
        }
        return SMNaming.totalExportedRowsMess+rows_count;
    }

    public String isDbInitialized (String dbUrl, String driver, String user, String password)
    {
        // Probes the schema through a connection built from the given settings rather than the
        // stored server's.
        return test (getConnection (dbUrl, driver, user, password));
    }

    public String isDbInitialized ()
    {
        // Uses the connection settings of the server given to the constructor.
        return test (getConnection ());
    }

    private final String test (Connection con)
    {
        // Both probes run before the connection is closed. If getConnection returned null, each
        // probe's exception is caught, both results are false and the answer is dbCREATENEW.
        boolean isDB28 = test28 (con);
        boolean isDB30 = test30 (con);
        try {con.close ();}
        catch (Exception e) { e.printStackTrace (); }

        // Both tables found gives dbOK and only gr_user gives dbUPDATE. Any case without gr_user,
        // even one where gr_acl exists, gives dbCREATENEW.
        if (isDB28 && isDB30)
            return SMNaming.dbOK;
        else if (isDB28 && !isDB30)
            return SMNaming.dbUPDATE;
        else if (!isDB30)
            return SMNaming.dbCREATENEW;
        return SMNaming.dbCREATENEW;
    }

    /**
     * Executes a query to determine if the 2.8 data structure exists.
     */
    private final boolean test28 (Connection con)
    {
        // gr_user counts only if it holds at least one row, so a table that exists but is empty
        // reads as missing.
        return executeQuery (con, "select user_id from gr_user");
    }

    /**
     * Executes a query to determine if the 3.0 data structure exists.
     */
    private final boolean test30 (Connection con)
    {
        // Likewise, gr_acl must hold a row for the newer structure to be detected.
        return executeQuery (con, "select * from gr_acl");
    }

    /**
     * Returns true only when the query runs and yields a row; any exception, such as a missing
     * table or a null connection, gives false. Closing the statement also closes its result set.
     */
    private final boolean executeQuery (Connection con, String sql)
    {
        try
        {
            boolean status = false;
            Statement stmt = con.createStatement ();
            ResultSet rs = stmt.executeQuery (sql);
            if (rs.next ()) status = true;
            stmt.close ();
            return status;
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
        return false;
    }

    public Connection getConnection (String dbUrl, String driver, String user, String password)
    {
        try
        {
            // Loads the driver class by name so that it registers with DriverManager. Any failure,
            // from a missing class to a refused login, is printed and null is returned.
            Class.forName (driver);
            return DriverManager.getConnection (dbUrl, user, password);
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
        return null;
    }

    private final Connection getConnection ()
    {
        return getConnection (
                server.getDatabaseUrl (),
                server.getDatabaseDriver (),
                server.getDatabaseLogin (),
                server.getDatabasePassword ());
    }

    /** Gets collection of DBMSItem-s */
    public Collection getDBMSCollection ()
    {
        // Each dbms element of ./etc/dbms.xml becomes one DBMSItem. It is built from the element's
        // name attribute, the name attributes of its first login, password, sgenName and
        // hibernateDialect elements, and a map from each driver element's name to its url.
        java.util.ArrayList dbmsList = new java.util.ArrayList ();

        try
        {
            // parse dbms.xml
            org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser ();
            // The path is relative to the working directory and is turned into a URL string for
            // the parser. A missing or malformed file is caught below, and the list comes back
            // empty.
            parser.parse (new java.io.File ("./etc/dbms.xml").toURL ().toString ());
            org.w3c.dom.Document document = parser.getDocument ();

            if (document==null) return dbmsList;
            Logger.consoleDebug ("getDBMSCollection:: dbms.xml finded");
            org.w3c.dom.Element root = document.getDocumentElement ();
            org.w3c.dom.NodeList nlDBMS = root.getElementsByTagName ("dbms");
            int dbmsCount = nlDBMS.getLength ();

            for (int i=0; i<dbmsCount; i++)
            {
                org.w3c.dom.Element dbms = (org.w3c.dom.Element) nlDBMS.item (i);
                if (dbms!=null)
                {
                    String name = dbms.getAttribute ("name");
                    // item(0) is null when the element is absent, so the call on it throws, and
                    // the catch returns only the items parsed before this one.
                    String login = ((org.w3c.dom.Element)dbms.getElementsByTagName ("login").item (0)).getAttribute ("name");
                    String password = ((org.w3c.dom.Element)dbms.getElementsByTagName ("password").item (0)).getAttribute ("name");
                    String sgenName = ((org.w3c.dom.Element)dbms.getElementsByTagName ("sgenName").item (0)).getAttribute ("name");
                    String hibernateDialect = ((org.w3c.dom.Element)dbms.getElementsByTagName ("hibernateDialect").item (0)).getAttribute ("name");

                    org.w3c.dom.NodeList nlDriver = dbms.getElementsByTagName ("driver");
                    int nlDriverLength = nlDriver.getLength ();

                    java.util.Map nlDriverMap = new java.util.HashMap ();
                    // getElementsByTagName searches all descendants, so nested driver elements
                    // count too. A repeated driver name keeps the url of the last one; for
                    // example, two drivers named a map a to the second url.
                    for (int j=0;j<nlDriverLength;j++)
                    {
                        org.w3c.dom.Element dbmsItem = (org.w3c.dom.Element)nlDriver.item(j);
                        if (dbmsItem!=null)
                        {
                            nlDriverMap.put (dbmsItem.getAttribute ("name"), dbmsItem.getAttribute ("url"));
                        }
                    }

                    dbmsList.add (new DBMSItem (name, login, password, sgenName, hibernateDialect, nlDriverMap));
                }
            }
            return dbmsList;
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            System.out.println (e);
        }
        return dbmsList;
    }
}
