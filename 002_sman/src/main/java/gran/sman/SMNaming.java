/*
 * Holds every user-visible label, menu name, dialog message and log fragment of the server manager
 * as public static String fields, so the UI and the checking code share one table of text.
 * MailManager, for example, reads the SMTP and store entries to set its log prefix, prefix each
 * logged property and pick the result string it returns. The fields are not final, so any code may
 * reassign one at runtime and every later read sees the new text. A copy already taken into
 * another static field at class load keeps the old value. Several fields are fragments meant to be
 * joined with a value, so their leading and trailing spaces and separators matter.
 */
package gran.sman;

/**
 * VallaLio Server Manager naming and labels class.
 */
public class SMNaming {
  
  /**
   * Menu and window title texts; changing one alters only what is displayed, as nothing in this
   * class ties a label to behaviour.
   */
  public static String mainTitle = "VallaLio Enterprise Server Manager";
  public static String toolsName = "VallaLio Enterprise";
  public static String fileMenuName = "File";
  public static String editMenuName = "Edit";
  public static String serverMenuName = "Server";
  public static String aboutMenuName = " About";
  
  public static String saveMenuItemName = "Save";
  public static String loadMenuItemName = "Reload"; 
  public static String saveLogMenuItemName = "Save Log As...";
  public static String exitMenuItemName = "Exit";
  public static String startMenuItemName = "Start";
  public static String stopMenuItemName = "Stop";
  public static String openWindowMenuItemName = "Open Window";
  public static String aboutMenuItemName = "About";
  
  public static String genenalTabName = "General";
  public static String generalTabDescription = "General Configuration";
  public static String protocolLabel = "Protocol";
  public static String hostLabel = "Host";
  public static String clusterLabel = "Cluster name";
  public static String useClusterLabel = "Cluster node";
  public static String useSoapLabel = "Enable SOAP";
  
  public static String portLabel = "Port";
  public static String uploadDirectoryLabel = "Upload directory";
  public static String indexDirectoryLabel = "Index directory";
  public static String characterEncodingLabel = "Character encoding";
  public static String debugLabel = "Use debug mode";
  public static String clusterNameFaildMess = "Cluster name not defined";
  
  public static String databaseConnectivityTabName ="Database Connectivity";
  public static String databaseConnectivityTabDescription = "Database Connectivity";
  public static String dbSelectLabel = "Select DBMS";
  public static String dbUrlLabel = "URL";
  public static String dbDriverLabel = "JDBC driver";
  public static String dbLoginLabel = "Login";
  public static String dbPasswdLabel = "Password";
  public static String testConnectionButton = "Test Connection";
  
  public static String databaseManagementTabName = "Database Management";
  public static String databaseManagementTabDescription = "Database Management";
  public static String chooseSchemeLabel = "Choose XML scheme";
  public static String createButtonLabel = "Create Database";
  public static String chooseFileLabel = "Choose File";
  public static String upgradeButtonLabel = "Upgrade Database";
  public static String chooseFileForExportLabel = "Choose output file";
  public static String exportButtonLabel = "Export Database";
  
  /**
   * These labels match the arguments of MailManager.checkSmtpHost, whose host, protocol, port,
   * login and password parameters correspond to smtpHostLabel through smtpPasswordLabel.
   */
  public static String emailNotificationTabName = "E-Mail Notification";
  public static String emailNotificationTabDescription = "E-Mail Notification Configuration";
  public static String useNotificationLabel = "Enable e-mail notification";
  public static String smtpHostLabel = "SMTP server";
  public static String smtpPortLabel = "SMTP port";
  public static String mailFromLabel =  "From address";
  public static String smtpProtocolLabel = "Protocol";
  public static String smtpLoginLabel = "SMTP server login";
  public static String smtpPasswordLabel = "SMTP server password";
  public static String testSmtpConnButton = "Test Connection";
  
  /**
   * These labels match MailManager.checkStoreHost, which connects through a JavaMail Store using
   * the same host, port, protocol, login and password values.
   */
  public static String emailSubmissionTabName = "E-Mail Submission";
  public static String emailSubmissionTabDescription = "E-Mail Submission";
  public static String useSubmitCheckbox = "Enable e-mail submission";
  public static String storeHostLabel = "Mail server";
  public static String storePortLabel = "Mail port";
  public static String storeProtocolLabel = "Protocol";
  public static String storeLoginLabel = "Login";
  public static String storePasswordLabel = "Password";
  public static String deleteEmailsLabel = "Delete unprocessed e-mails";
  public static String forwardEmailsLabel = "Forward unprocessed e-mails";
  public static String forwardAddressLabel = "To: ";
  public static String testStoreConnButton = "Test Connection";

  public static String ldapTabName = "LDAP Authorization";
  public static String ldapTabDescription = "LDAP Authorization";
  public static String useLDAPLabel = "Use LDAP authorization";
  public static String ldapHostLabel = "Server host";
  public static String ldapPortLabel = "Server port";
  public static String ldapAuthByTSLabel = "Authorize by VallaLio properties";
  public static String ldapAuthByLDAPLabel = "Authorize by LDAP properties";
  public static String ldapBaseDNLabel = "Base DN";
  public static String ldapUserDNLabel = "User DN";
  public static String ldapUserDNPasswordLabel = "User DN password";
  
  public static String reloadButton = "Reload";
  public static String saveButton = "Save";
  public static String startButton = "Start";
  public static String stopButton = "Stop";
  public static String openWindowButton = "Open window";
  public static String chooseBrowserOkButton = "OK";
  public static String chooseBrowserCancelButton = "CANCEL";
  public static String browserLabel = "Browser: "; 
  public static String chooseBrowserButton = ">>";
  /**
   * The spaces sit on the inside of both fragments, so joining them around a port gives "Port 8888
   * already used. Continue ?" with no extra spacing.
   */
  public static String portAlreadyUsedFirst = "Port ";
  public static String portAlreadyUsedSecond = " already used. Continue ?";
  public static String shutdownCompleteMess = "Shutdown complete";
  public static String dbCreationCloseButton = "Close";
  public static String dbCreationDetailButton = "Details";
  public static String dbCreationStopButton = "Stop";
  public static String dbCreatianFirstColumnName = "Query";
  public static String dbCreatianSecondColumnName = "Result";
  /**
   * Starts with "<html>", so a Swing label showing it renders the markup: the div centres the text
   * and each br starts a new line. The three literals are joined once, when the class initialises.
   */
  public static String aboutMess = "<html><div align=center>VallaLio Enterprise 3.0<br>"+
                                   "Copyright 2002-2004 by VallaLio, Ltd.<br>"+
                                   "All Rights Reserved.</div></html>";
  public static String aboutDialogTitle = "About";
  
  public static String saveLogFileChooserType = "Save";
  
  //Back errors
  public static String dbConnFaildMess = "Database connection failed: "; 
  /**
   * These connection-failure prefixes end with ": ", so an error detail can follow directly, e.g.
   * smtpConnFaildMess followed by a reason reads "SMTP server connection failed: " and then the
   * reason.
   */
  public static String smtpConnFaildMess = "SMTP server connection failed: "; 
  public static String storeConnFaildMess = "POP3 server connection failed: "; 
  public static String ldapConnFaildMess = "LDAP server connection failed: "; 
  public static String ldapBaseDNNotFound = "LDAP property Base DN not found";
  public static String ldapLoginAttrNotFound = "LDAP property ldap.loginAttrLDAP not found";
  public static String ldapNoUsersAvailable = "No users available in the LDAP base DN ";
  public static String ldapCantAuthUserDN = "Can't authenticate user DN";
  public static String uploadDirCreationFailedMess = "Can't create the upload directory";
  
  //Fields validation
  public static String incorrectStoreConfMess = "Incorrect e-mail submission "+
                                         "configuration, one or more required fields are empty.";
  /**
   * Each validation message is one sentence built from two literals joined at class init, and the
   * space at each join belongs to only one side, so editing one half must keep exactly one space.
   */
  public static String incorrectFwdEmailMess = "Incorect e-mail submission configuration," +
                                               " forward e-mail is empty.";
  public static String incorrectSmtpConfMess = "Incorrect e-mail notification configuration," +
                                               " one or more required fields are empty.";
  public static String incorrectDbConfMess =  "Incorrect database configuration, "+
                                              "one or more required fields are empty.";
  public static String incorrectSiteConfMess =  "Incorrect general configuration, "+
                                               "one or more required fields are empty.";
  public static String incorrectUploadConfMess =  "Incorrect upload configuration, "+
                                                  "one or more required fields are empty.";
  public static String incorrectIndexConfMess =  "Incorrect index configuration, "+
                                                 "one or more required fields are empty.";
  public static String incorrectEncodingfMess =  "Selected encoding is not supported.";
  public static String confNotSavedExitMess = "Configuration not saved yet. Save it now ?"; 
  public static String serverNotStoped = "Stop server and exit?"; 
  public static String confNotSavedStartMess = "Configuration not saved yet. Save it now?"; 
  public static String confNotSavedReloadMess = "Configuration not saved. Reload it now?"; 
  public static String queriesExecFailedMess = "Can't execute queries:"; 
  public static String dbConnFailedMess = "Can't get database connection "; 
  /**
   * The punctuation sits at the start of okExecQueriesMess and failedExecQueriesMess, so chaining
   * the three fields with counts 10, 8 and 2 gives "Total executed queries: 10. Successfull 8,
   * failed 2".
   */
  public static String totalExecQueriesMess = "Total executed queries: "; 
  public static String totalExportedRowsMess = "Total exported rows: "; 
  public static String okExecQueriesMess = ". Successfull ";   
  public static String failedExecQueriesMess = ", failed "; 
  public static String dbNotInit = "Please open the 'Database Management' tab and create new database."; 
  /**
   * MailManager copies this value into its own OK_RESULT when that class initialises and returns
   * it from both mail checks on success, so reassigning this field afterwards does not change
   * OK_RESULT. Its text is the same as dbConnOkResult, so the two results cannot be told apart by
   * text alone.
   */
  public static String mailConnOkResult = "Test passed";
  
  public static String dbConnOkResult = "Test passed";
  public static String dbInitOk = "OK";
  public static String dbInitFailed = "Can't initialize database, please save this"+
                                      " log (File->Save Log As...) and report support@vendor.example";
  public static String canNtGetLDAPConn = "Can't connect to LDAP server"; 
  /**
   * The mail checks log this on its own line between the failure message and the exception's
   * string form.
   */
  public static String details = "Details:"; 
  
  /**
   * Database connection log texts: a prefix, a heading, and key fragments ending in "=" that take
   * the value right after them.
   */
  public static String dbConnLogPrefix = "Database connection"; 
  public static String dbConnPropentiesTitle = "Connection properties:"; 
  public static String dbUrlProp = "URL="; 
  public static String dbDriverProp = "driver="; 
  public static String dbLoginProp = "login="; 
  public static String dbPasswdProp = "password="; 
  public static String driverClassNotFoundMess =  "Can't find JDBC driver. "+
                                                  "Please check your CLASSPATH.";
  /**
   * Both are HTML strings whose font colour marks a query as passed (blue) or failed (red); the
   * two ruler lines frame a failed query in the log.
   */
  public static String queryExecOk = "<HTML><FONT COLOR='BLUE'><CENTER>OK</CENTER></FONT></HTML>";
  public static String queryExecFailed = "<HTML><FONT COLOR='RED'><CENTER>FAILED</CENTER></FONT></HTML>";
  public static String queryExecFailedLogStart = "------------------FAILED------------------";
  public static String queryExecFailedLogFin = "------------------------------------------";
  
  /**
   * Used by checkSmtpHost: the prefix is set on the shared log before the property dump, and one
   * of the two authentication lines is printed depending on whether the login is empty.
   * smtpAuthFailed or canNtGetSmtpConn is both logged and returned, so the caller gets the same
   * text that ended the log.
   */
  public static String smtpConnLogPrefix = "SMTP connection";
  public static String smtpConnPropentiesTitle = "SMTP properties:";
  public static String smtpAuthEnabled = "Authentication enabled";
  public static String smtpAuthDisabled = "Authentication disabled";
  public static String smtpAuthFailed = "Authentication failed";
  public static String canNtGetSmtpConn = "Can't connect to SMTP server";
  
  /**
   * Used by checkStoreHost: storeAuthFailed is returned when the server rejects the login, and
   * canNtGetStoreConn for any other exception, including an unknown store protocol or an
   * unreachable host.
   */
  public static String storeConnLogPrefix = "store connection";
  public static String storeConnPropentiesTitle = "store properties:";
  public static String storeAuthFailed = "Authentification failed";
  public static String canNtGetStoreConn =  "Can't connect to POP3 server";
  
  /**
   * The message names the text component the logger is expected to write into.
   */
  public static String logCreationFailed = "Logger creation failed, JTextComponent is null";
  public static String saveLogPrefix = "Save configuration";
  /**
   * Keys logged when a configuration is saved; each ends in "=" or ": " so the value follows
   * directly, as in checkSmtpHost, where saveLogSmtpHost followed by the host "localhost" logs
   * "mail.smtp.host=localhost".
   */
  public static String saveLogSiteUrl = "vallalio.siteUrl=";
  public static String saveLogUploadDir = "vallalio.uploadDir=";
  public static String saveLogClusterName = "vallalio.cluster.name=";
  public static String saveLogDebug = "vallalio.debug=";
  public static String saveLogSendMail = "vallalio.sendMail=";
  public static String saveLogFormMailNotification =  "vallalio.FormMailNotification=";
  public static String saveEnc =  "vallalio.encoding=";
  public static String saveLogJettyPort = "jetty.port=";
  public static String saveLogDbUrl = "database URL: ";
  public static String saveLogDbDriver = "database driver:";
  public static String saveLogDbUser = "database user: ";
  public static String saveLogDbPasswd = "database password: ";
  /**
   * mail.smtp.host, mail.transport.protocol, mail.pop3.host and mail.store.protocol are also the
   * JavaMail property names MailManager puts into its Properties, so these log lines mirror the
   * keys actually set.
   */
  public static String saveLogSmtpHost = "mail.smtp.host=";
  public static String saveLogMailFrom = "mail.from=";
  public static String saveLogSmtpProt = "mail.transport.protocol=";
  public static String saveLogSmtpLogin = "mail.smtp.login=";
  public static String saveLogSmtpPasswd = "mail.smtp.password=";
  public static String saveLogStoreHost = "mail.pop3.host=";
  public static String saveLogStoreProt = "mail.store.protocol=";
  public static String saveLogStoreUser = "mail.pop3.user=";
  public static String saveLogStorePasswd = "mail.pop3.password=";

  public static String closeDetailsButton = "Close";
  public static String queryResultWinTitle = "SQL Script Execution Results";
  public static String queryDetailLabel = "Query details:";
  
  /**
   * Ends in a question, so it reads as a yes/no prompt before a database change.
   */
  public static String backupYourData = "To prevent data loss please "+
                                        "BACKUP YOUR DATA (please refer your database "+
                                        "documentation for details). Continue?"; 
  public static String fieldsReloadedMess = "Fields reloaded"; 
  public static String unknownDBMS =  "Unknown DBMS";
  public static String applicationLabel = "/VallaLio";
  
  public static String exportProgress = "Export progress";
  public static String dbIsNotInitialized = "Database is not initialized.";
  public static String dbIsInitialized = "Database is already initialized.";
  public static String dbIsUpdated = "Database is already updated.";
  public static String serverStartupFailed = "Server startup failed. "+
                                             "Please check that JDK/JRE is available "+
                                             "and JAVA_HOME is correct.";  
  public static String incorrectServerPortMess = "Incorrect server port";
  public static String submitByEmailWitoutNotif =  "Can't enable 'E-Mail Submission' feature "+
                                                   "without 'E-Mail Notification' feature.";
  
  /**
   * Ports are kept as strings, like the port argument that MailManager parses with Integer. "8888"
   * and "443" are the defaults for the plain and SSL server ports.
   */
  public static String defaultPort = "8888";
  public static String defaultSSLPort = "443";
  
  /**
   * Unlike the display texts, each of these values spells its own field name, which makes them
   * status tokens rather than messages. They must stay distinct from one another to be told apart.
   */
  public static String dbOK = "dbOK";
  public static String dbUPDATE = "dbUPDATE";
  public static String dbCREATENEW = "dbCREATENEW";

}
