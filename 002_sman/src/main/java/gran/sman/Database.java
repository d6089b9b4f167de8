/*
 * Base type for database back ends. Concrete subclasses supply connections, query execution,
 * export, creation and upgrade, while the static testConnection checks a set of connection
 * properties by itself. testConnection logs each property through the shared ServerManager logger,
 * with the password passed through Logger.toPasswd. It then loads the driver class and opens a
 * connection. It returns OK_RESULT on success, or else the driver-not-found or connection-failed
 * message, so callers can compare the result with OK_RESULT.
 */
package gran.sman;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public abstract class Database {
		
		public Database() { }

		/**
		 * Success string returned by testConnection; its value comes from SMNaming when the class
		 * is initialized.
		 */
		public static String OK_RESULT = SMNaming.dbConnOkResult;

        public abstract String isDbInitialized();

        public abstract Collection executeQueryCollection (Collection queries,
										JProgressBar trackBar, String codepage, String link, String driver, String login, String pwd);
		
		public abstract String exportData (JLabel info, String filename, String link, String driver, String login, String pwd, String codepage);
	
        public abstract boolean isStopQueriesExecuting();
		
     	public abstract void setStopQueriesExecuting (boolean flag);
	
        public abstract void setStopExportExecuting (boolean flag);
   
        public abstract Connection getConnection (String link, String driver,
													String login, String pwd);

        public abstract Collection createDatabase (String dbms, String dbfileprop);

        public abstract Collection getDBMSCollection ();

		public abstract Collection upgradeDatabase( String dbms);
        
        public abstract String isDbInitialized(String link,String driver, String user, String pass);

        public static String testConnection(String link,String driver, String user, String pass) {
			Logger log = ServerManager.log;
			log.setPrefix(SMNaming.dbConnLogPrefix);
        	log.println(SMNaming.dbConnPropentiesTitle);
        	log.println(new StringBuffer().append(SMNaming.dbUrlProp).append(link).toString());
        	log.println(new StringBuffer().append(SMNaming.dbDriverProp).append(driver).toString());
        	log.println(new StringBuffer().append(SMNaming.dbLoginProp).append(user).toString());
        	log.println(new StringBuffer().append(SMNaming.dbPasswdProp).append(Logger.toPasswd(pass)).toString());
            try {
                    // Loading the driver class first keeps a missing driver apart from a
                    // connection failure, and each case returns its own message.
                    Class.forName(driver);
            } catch (ClassNotFoundException e) {
	        		log.println(SMNaming.driverClassNotFoundMess);
					log.println(SMNaming.details);
	        		log.println(new StringBuffer().append(e).toString());
                	return SMNaming.driverClassNotFoundMess;
            }
            try {
                    // Creating a statement proves the connection is usable. An SQLException from
                    // either connecting or creating the statement yields dbConnFailedMess. Both are
                    // closed again, so the test leaves no session open.
                    Connection con = DriverManager.getConnection(link,user,pass);
                    try { con.createStatement().close(); } finally { con.close(); }
            } catch (SQLException e){
	        		log.println(SMNaming.dbConnFailedMess);
					log.println(SMNaming.details);
	        		log.println(new StringBuffer().append(e).toString());
                    return SMNaming.dbConnFailedMess;
            }
	        // Reached only when the driver loaded and the connection test succeeded.
	        log.println(OK_RESULT);
            return OK_RESULT;
        }


}
