/*
 * Swing frame that edits the settings held by a JettyServer object, checks them, writes them back,
 * and starts, watches and stops the server as a child process. The constructor builds the widgets
 * in a fixed order, then updateFields copies srv's values into them. Every edit runs
 * anyFieldsChanged, which sets fieldsChanged and recomputes the incorrect* flags; saveChanges
 * reads those flags before updateServerParam copies the widgets back into srv and srv.updateConfig
 * persists them. Start tests the database, mail, LDAP and cluster settings, calls
 * srv.startServer() and runs three threads: one polls the site until it answers, two copy the
 * process's output and error into the console. Connection tests and database create, upgrade and
 * export use the current field values through db, which is rebuilt from srv after each save.
 */
package gran.sman;

import com.jgoodies.plaf.FontSizeHints;
import com.jgoodies.plaf.Options;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class ServerManager extends JFrame {
	
	/**
	 * Static, so it is shared by every listener and worker thread, and it is also passed into
	 * Ldap.testLdapConnection. The constructor assigns it after initFields, because the Logger
	 * needs console, srv and useDebug to exist.
	 */
	protected static Logger log;
	/**
	 * Index of the database management tab, compared in ChangeDbParmetersListener.
	 * createTabbedPane adds the tabs in the order general (0), database connectivity (1), database
	 * management (2), email notification (3), email submission (4) and LDAP (5). Reordering those
	 * addTab calls without changing this value would point the listener at the wrong tab.
	 */
	protected static int INIT_DB_IND = 2;
	/**
	 * The path is relative to the working directory, not the classpath, so the icon only appears
	 * when the program is launched from the folder that holds lib/images. main applies it with
	 * setIconImage.
	 */
	private static Image Icon = Toolkit.getDefaultToolkit().getImage("lib/images/sman16x16.gif");
	
	/**
	 * Non-null while a server started by StartListener is believed to be running. StopListener,
	 * tringToClose and serverOutputStreamClosed destroy it and set it back to null. The polling
	 * and stream reader loops test it on each pass, so nulling it also ends those loops.
	 */
	protected Process serverProcess;
	protected Process shutdownProcess;
	protected JDialog runServerDialog;
	/**
	 * Dialog that ExportDataListener builds for each export; the Stop/Close button and the
	 * window-closing handler both hide and dispose it through this field.
	 */
	protected JDialog createDbDialog;
	
	protected JTabbedPane tabPane;
	/**
	 * Maps each Action.NAME value of the console's editor actions to its Action; createActionTable
	 * fills it and getActionByName reads it for the Edit menu.
	 */
	protected Hashtable actions;	//for menu items
	
	/**
	 * Extra stop condition for the readiness poll and the two stream reader loops; initFields sets
	 * it to false.
	 */
	protected boolean shutdown;
	/**
	 * The border colours are read by createTabbedPane, so initFields must set them before the tabs
	 * are built.
	 */
	protected Color borderColor;
	protected Color borderTitleColor;
	
	/**
	 * Holds the configuration. updateFields reads it into the widgets, updateServerParam writes
	 * the widgets back, and updateConfig and loadParametersFromConfig move it to and from the
	 * stored config.
	 */
	private Server srv;
	/**
	 * Built from srv in initFields and built again after every successful save, so database
	 * operations that read the configuration see the saved values.
	 */
	Database db;
	
	/**
	 * Browser path remembered between Open Window dialogs; it prefills the browser field and is
	 * replaced each time OK launches a non-empty path.
	 */
	protected String defaultBrowser;
	/**
	 * Set in updateFields to the sorted DBMS list, with the entry that owns the configured driver
	 * carrying the configured URL, login and password. The DBMS and driver combo listeners and
	 * updateServerParam search it by the name shown in selectDBMSCombobox.
	 */
	protected Collection dbmsList;	
	
	/**
	 * Editable, so any charset name can be typed; saveChanges rejects names that String cannot
	 * decode with.
	 */
	JComboBox encodingCombo;
	JComboBox jdbcDriver;		
	JComboBox selectDBMSCombobox;
	private JComboBox protocolCombo;
	private JComboBox selectLdapParamsComboBox;
	private JComboBox ldapLoginAttrComboBox;
	
	private JTextField hostName;
	private JTextField uploadDirectory;
	private JTextField indexDirectory;
	private JTextField serverPort;
	private JTextField clusterName;
	JTextField databaseUrl;
	JTextField databaseLogin;
	private JTextField smtpHost;
	private JTextField smtpPort;
	private JTextField mailFrom;
	private JTextField transportProtocol;
	private JTextField smtpLogin;
	private JTextField ldapHost;
	private JTextField ldapPort;
	private JTextField ldapBaseDN;
	private JTextField ldapUserDN;
	private JTextField storeHost;
	private JTextField storePort;
	private JTextField storeProtocol;
	private JTextField storeLogin;
	private JTextField forwardAddress;
	JTextField createDatabaseFile;
	private JTextField exportDatabaseFile;
	
	JPasswordField databasePassword;	
	private JPasswordField smtpPassword;
	private JPasswordField storePassword;
	private JPasswordField ldapUserDNPassword;
	
	private JButton testConnection;
	JButton createDatabase;
	private JButton testSmtp;
	private JButton testLDAP;
	private JButton testStore;
	JButton exportDataButton;
	JButton upgradeDatabase;
	private JButton reloadButton;
	private JButton startButton;
	private JButton stopButton;
	private JButton saveButton;			
	private JButton openWindowButton;
				
	private JMenuItem stopMenuItem;
	private JMenuItem startMenuItem;
	private JMenuItem openWindowMenuItem;
	private JMenuItem saveMenuItem;
	private JMenuItem loadMenuItem;
	
	private JCheckBox useEmailNotificationCheckbox;
	private JCheckBox useSubmitByEmail;	
	private JCheckBox useLDAP;	
	private JCheckBox useCluster;
	private JCheckBox	useSoap;
	private JCheckBox	useDebug;	
	private JRadioButton deleteEmails;
	private JRadioButton forwardEmails; 
						
	private JTextArea console;
	private JScrollPane scrolledConsole;
	
	/**
	 * Chooses the encoding list in updateFields: true when java.specification.version starts with
	 * 1.1, 1.2 or 1.3, in which case a fixed set of seven names replaces
	 * Charset.availableCharsets().
	 */
	private boolean jdkLower14;	
	private boolean osIsWin;
	
	/**
	 * Unsaved-changes flag. Listeners and anyFieldsChanged set it. The end of updateFields and a
	 * successful saveChanges clear it. ReloadListener, StartListener and tringToClose ask the user
	 * before discarding or running with unsaved values.
	 */
	private boolean fieldsChanged;	
	/**
	 * The incorrect* flags are recomputed from field contents by anyFieldsChanged and only read by
	 * saveChanges and checkUploadParameters. The SMTP flag blocks saving only while notification
	 * is checked, and the store and forward-address flags only while submit-by-email is checked;
	 * the others always block.
	 */
	private boolean incorrectSmtpConf;
	private boolean incorrectUploadConf;
	private boolean incorrectIndexConf;
	private boolean incorrectStoreConf;
	private boolean incorrectFwdEmail;
	private boolean incorrectDbConf;
	private boolean incorrectSiteConf;
	private boolean incorrectServerPort;
	
	/**
	 * Counts how many of the two stream reader threads have reached the end of their stream;
	 * serverOutputStreamClosed acts at 2 and resets it to 0.
	 */
	private int streamClosedCounter;
	private JWindow splashScreen;
	private JLabel splashLabel;

	private final JPanel createConsolePanel()	{
    JPanel panel=new JPanel();
    panel.setLayout(new BorderLayout());    
    // The 14-pixel empty bottom border keeps the console off the frame's lower edge.
    panel.setBorder(BorderFactory.createEmptyBorder(0,0,14,0));
    scrolledConsole = new JScrollPane(console, 
                                      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                                      JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrolledConsole.setAutoscrolls(true);
    // Eleven rows set the console's preferred height, and that height is what the SOUTH region of
    // the frame's BorderLayout gets.
    console.setRows(11);
    console.setAutoscrolls(true);
    panel.add(new JScrollPane(console));
    
    return panel;                   
  }//createConsolePanel

	/**
	 * Must run after createMenuBar, because it disables stopMenuItem and openWindowMenuItem, which
	 * createMenuBar creates; built earlier, those fields would still be null.
	 */
	private final JToolBar createToolBar() {	    
    JToolBar toolBar = new JToolBar();
    // Client property that asks the look and feel to draw the toolbar buttons in rollover style.
    toolBar.putClientProperty ("JToolBar.isRollover", Boolean.TRUE );
		
		// Reload and Save share ReloadListener and SaveListener with the File menu items, so both
		// entry points behave the same.
		reloadButton = new JButton (SMNaming.reloadButton);
		reloadButton.setIcon(new ImageIcon("lib/images/refresh16x16.gif"));
		reloadButton.addActionListener (new ReloadListener());
		toolBar.add (reloadButton);
		
		saveButton = new JButton (SMNaming.saveButton);
		saveButton.setIcon(new ImageIcon("lib/images/save16x16.gif"));
		saveButton.addActionListener (new SaveListener());
		toolBar.add (saveButton);
		
    toolBar.addSeparator();

    startButton = new JButton (SMNaming.startButton);		
		startButton.setIcon(new ImageIcon("lib/images/start16x16.gif"));
		startButton.addActionListener (new StartListener());	    
    toolBar.add (
                  startButton,
                  new java.awt.Rectangle(4, 0, 2, 1)
                );
	    
    stopButton = new JButton (SMNaming.stopButton);
		stopButton.setIcon(new ImageIcon("lib/images/stop16x16.gif"));
		stopButton.addActionListener (new StopListener());		
		
    toolBar.add (
                  stopButton,
                  new java.awt.Rectangle(6, 0, 2, 1)
                );
    
    toolBar.addSeparator();
    
    openWindowButton = new JButton (SMNaming.openWindowButton);
		openWindowButton.setIcon(new ImageIcon("lib/images/openwindow16x16.gif"));
		openWindowButton.addActionListener (new OpenWindowListener());
    
		toolBar.add (
                  openWindowButton,
                  new java.awt.Rectangle(8, 0, 3, 1)
                );
		                  
    // Initial state is "server stopped": Stop and Open Window start disabled. StartListener
    // enables Stop, and the readiness poll enables Open Window once the site answers.
    stopButton.setEnabled(false);
    stopMenuItem.setEnabled(false);
    openWindowButton.setEnabled(false);
    openWindowMenuItem.setEnabled(false);
    
    return toolBar;
    
	}//createToolBar

	/**
	 * Builds the six settings tabs. Each panel uses GraphPaperLayout with the grid size in its
	 * Dimension, and each component is placed by a Rectangle of column, row, width and height in
	 * that grid. For example, hostName at (3, 2, 7, 1) fills columns 3 to 9 of the general panel's
	 * 10-column grid. useDebug, console and the border colours come from initFields, so initFields
	 * must run first.
	 */
	private final JTabbedPane createTabbedPane() {    
    JTabbedPane pane = new JTabbedPane ();
    pane.setPreferredSize (new Dimension (650, 280));
    
    /* -----------------GENERAL PANEL----------------------------*/
    JPanel generalPanel = new JPanel();
    
    generalPanel.setBorder(BorderFactory.createCompoundBorder(
	    			                    BorderFactory.createTitledBorder(
	                                BorderFactory.createLineBorder(borderColor), 
	                                SMNaming.generalTabDescription,//title
	    			                      TitledBorder.LEFT, 
	                                TitledBorder.TOP, 
	                                new java.awt.Font("Arial", java.awt.Font.ITALIC, 12),
	                                borderTitleColor
	                              ), 
	    			                  BorderFactory.createEmptyBorder(5, 5, 5, 5)
                                )
                          );
    
    GraphPaperLayout generalPanelLayout = 
      new GraphPaperLayout (new Dimension(10, 10), 2, 1);
    generalPanel.setLayout (generalPanelLayout);
    
    generalPanel.add(
                      getLabel(SMNaming.protocolLabel),
                      new Rectangle(0, 0, 3, 1)
                    );
    
    // The two items are the prefixes that updateFields strips from the stored site URL and that
    // updateServerParam prepends again, so any new protocol must be handled in both places.
    protocolCombo = new JComboBox();
    protocolCombo.addItem("http://");
    protocolCombo.addItem("https://");
    // The listener is added after the items, so filling the combo does not mark the form as
    // changed.
    protocolCombo.addActionListener(
      new ActionListener()  {
          public final void actionPerformed(ActionEvent e)  {
            fieldsChanged = true;             
          }						
        }
  	  );
    
    generalPanel.add(
                      protocolCombo,
                      new Rectangle(3, 0, 2, 1)
                    );
    
    generalPanel.add(
                      getLabel(SMNaming.portLabel),
                      new Rectangle(0, 1, 1, 1)
                    );
    
    // Not restricted as typed; anyFieldsChanged checks it with Integer.parseInt and sets
    // incorrectServerPort on failure.
    serverPort = new JTextField(4);
    // Every text field gets its own ChangeTextFieldsListener, so any insert or delete re-runs
    // anyFieldsChanged and revalidates the whole form.
    serverPort.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    generalPanel.add(
                      serverPort,
                      new Rectangle(3, 1, 2, 1)
                    );
    
    generalPanel.add(
                      getLabel(SMNaming.hostLabel),
                      new Rectangle(0, 2, 3, 1)
                    );
    
    hostName = new JTextField(10);
    hostName.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    generalPanel.add(
                      hostName,
                      new Rectangle(3, 2, 7, 1)
                    );
    
    useCluster = new JCheckBox(SMNaming.useClusterLabel);
    useCluster.setForeground(Color.black);
    // Checking the box enables clusterName; unchecking disables it. StartListener refuses to start
    // a cluster with a blank name.
    useCluster.addActionListener(new UseClusterCheckboxListener());
    
    generalPanel.add(
                      useCluster,
                      new Rectangle(0, 3, 3, 1)
                    );
    
    generalPanel.add(
                      getLabel(SMNaming.clusterLabel),
                      new Rectangle(3, 3, 2, 1)
                    );
    
    clusterName = new JTextField(10);
    clusterName.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    generalPanel.add(
                      clusterName,
                      new Rectangle(5, 3, 5, 1)
                    );
    
    useSoap  = new JCheckBox(SMNaming.useSoapLabel);
    useSoap .setForeground(Color.black);
    useSoap.addActionListener(new UseSoapCheckboxListener());
    
    generalPanel.add(
                      useSoap ,
                      new Rectangle(0, 4, 3, 1)
                    );
    
    generalPanel.add(
                      getLabel(SMNaming.uploadDirectoryLabel),
                      new Rectangle(0, 5, 3, 1)
                    );
    
    uploadDirectory = new JTextField(10);
    uploadDirectory.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    generalPanel.add(
                      uploadDirectory,
                      new Rectangle(3, 5, 7, 1)
                    );
    
    generalPanel.add(
                      getLabel(SMNaming.indexDirectoryLabel),
                      new Rectangle(0, 6, 3, 1)
                    );
    
    indexDirectory = new JTextField(10);
    indexDirectory.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    generalPanel.add(
                      indexDirectory,
                      new Rectangle(3, 6, 7, 1)
                    );
    
    generalPanel.add(
                      getLabel(SMNaming.characterEncodingLabel),
                      new Rectangle(0, 7, 3, 1)
                    );               
    
    encodingCombo =  new JComboBox();
    encodingCombo.addActionListener(new ActionListener()  {
        public final void actionPerformed(ActionEvent e)  {                                        
          fieldsChanged = true;                       					
        }
      });
    
    // Editable so a charset outside the list can be typed or kept. updateFields fills the items
    // and adds the stored encoding if the list lacks it.
    encodingCombo.setEditable(true);
    
    generalPanel.add(
                      encodingCombo,
                      new Rectangle(3, 7, 2, 1)
                    );
    
    // useDebug was created in initFields, before this method, because the Logger built in the
    // constructor also receives it; only its colour and listener are set here.
    useDebug.setForeground(Color.black);
    useDebug.addActionListener(new UseDebugModeCheckboxListener());
    
    generalPanel.add(
                      useDebug,
                      new Rectangle(0, 8, 3, 1)
                    );
    
    /* ----------------DATABASE CONNECTIVITY PANEL---------------*/
    
    JPanel databasePanel=new JPanel();    
    databasePanel.setBorder(BorderFactory.createCompoundBorder(
	                           BorderFactory.createTitledBorder(
	                                     BorderFactory.createLineBorder(borderColor), 
	                                     SMNaming.databaseConnectivityTabDescription,
	                                     TitledBorder.LEFT, 
	                                     TitledBorder.TOP, 
	                                     new java.awt.Font("Arial", java.awt.Font.ITALIC, 12),
	                                     borderTitleColor
	                                    ), 
	                          BorderFactory.createEmptyBorder(5, 6, 5, 5)
                      )
                    );
    
    GraphPaperLayout databasePanelLayout = 
      new GraphPaperLayout(new Dimension(3, 10), 2, 1);
    
    databasePanel.setLayout(databasePanelLayout);
    
    databasePanel.add(
                       getLabel(SMNaming.dbSelectLabel),
                       new Rectangle(0, 0, 1, 1)
                     );
      
    selectDBMSCombobox = new JComboBox();        
    // Selecting a DBMS by name looks it up in dbmsList, copies its login and password into the
    // fields and refills the driver combo in sorted order. If no item has that name, nothing
    // changes.
    selectDBMSCombobox.addActionListener(
      new ActionListener()
        {
          public final void actionPerformed(ActionEvent e)
          {
              String selectedDBMS = (String) selectDBMSCombobox.getSelectedItem();
              
              DBMSItem selectedItem = null;
              
              Iterator itr = dbmsList.iterator();
              
              while(itr.hasNext()) {
    
                DBMSItem dbms = (DBMSItem) itr.next();
                
                if(dbms.getName().equals(selectedDBMS)) {
                  selectedItem = dbms;
                  break;
                }
                
              }//while
              
              if(selectedItem == null) return;
              
              databaseLogin.setText(selectedItem.getLogin());
              
              databasePassword.setText(selectedItem.getPassword());
              
              // Refilling the driver combo also chains into its own listener. The first addItem
              // into the empty combo selects that driver and fires jdbcDriver's action listener,
              // which copies that driver's URL. So choosing a DBMS leaves the alphabetically first
              // driver and its URL showing.
              jdbcDriver.removeAllItems();
              
              // A TreeSet copy sorts the driver class names; the driver map itself is not
              // reordered.
              Set drivers = new TreeSet(selectedItem.getDrivers().keySet());
              
              itr = drivers.iterator();
                        
              while(itr.hasNext()) jdbcDriver.addItem((String) itr.next());
              
              fieldsChanged = true;                           	
          
           }
        }
      );
                    
    databasePanel.add(
                       selectDBMSCombobox,
                       new Rectangle(1, 0, 1, 1)
                     );
                    
    databasePanel.add(
                       getLabel(SMNaming.dbDriverLabel),
                       new Rectangle(0, 1, 1, 1)
                     );
                    
    jdbcDriver = new JComboBox();
    
    jdbcDriver.setEditable(true);
    
    // Keeps databaseUrl in step with the chosen driver by reading the URL that the selected DBMS
    // maps to that driver name.
    jdbcDriver.addActionListener(
      new  ActionListener()  {
          public final void actionPerformed(ActionEvent e)  {
              String selectedDBMS = (String) selectDBMSCombobox.getSelectedItem();
            
              DBMSItem selectedItem = null;
              
              Iterator itr = dbmsList.iterator();
              
              while(itr.hasNext())  {
    
                DBMSItem dbms = (DBMSItem) itr.next();              
                                
                if(dbms.getName().equals(selectedDBMS)) {
                  selectedItem = dbms;
                  break;
                }
                
              }//while
              
              if(selectedItem == null) return;
                                                               
              // The URL is replaced only when a driver is selected and is, after trimming, a key
              // of the current DBMS's driver map. A driver typed into the editable combo that the
              // map does not know leaves the URL as it was, but still marks the form changed.
              if(jdbcDriver.getSelectedItem() != null && selectedItem
              .getDrivers().get(jdbcDriver.getSelectedItem().toString().trim()) != null)
              	databaseUrl.setText(((String) selectedItem.getDrivers()
              .get(jdbcDriver.getSelectedItem().toString().trim())).trim());
              
              fieldsChanged = true;                    
            
          }
        }
			);
    
    databasePanel.add(
                       jdbcDriver,
                       new Rectangle(1, 1, 1, 1)
                     );
    
    databasePanel.add(
                       getLabel(SMNaming.dbUrlLabel),
                       new Rectangle(0, 2, 1, 1)
                     );
                    
    databaseUrl = new JTextField(10);
    databaseUrl.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    databasePanel.add(
                       databaseUrl,
                       new Rectangle(1, 2, 2, 1)
                     );
    
    databasePanel.add(
                       getLabel(SMNaming.dbLoginLabel),
                       new Rectangle(0, 3, 1, 1)
                     );
                    
    databaseLogin = new JTextField(10);
    databaseLogin.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    databasePanel.add(databaseLogin, new Rectangle(1, 3, 2, 1));
    
    databasePanel.add(
                       getLabel(SMNaming.dbPasswdLabel),
                       new Rectangle(0, 4, 1, 1)
                     );
                    
    // Password fields get the same change listener, so an empty password is seen at once;
    // anyFieldsChanged requires only URL and login for the database, though.
    databasePassword = new JPasswordField(10);
    databasePassword.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    databasePanel.add(databasePassword, new Rectangle(1, 4, 2, 1));
    
    testConnection = new JButton(SMNaming.testConnectionButton);
    // Tests with the values currently in the fields, not the saved ones; anyFieldsChanged disables
    // this button while the URL or login is empty.
    testConnection.addActionListener(new TestConnectionListener());
    testConnection.setIcon(new ImageIcon("lib/images/testconnect32x32.gif"));
    
    databasePanel.add(
                       testConnection,
                       new Rectangle(2, 8, 1, 2)
                     );
    
    /*--------------END OF DATABASE CONNECTIVITY PANEL--------------------*/
                                                    
    /*--------------EMAIL NOTIFICATION PANEL------------------------------*/
    
    JPanel emailNotificationPanel;                
    emailNotificationPanel = new JPanel();
    
    emailNotificationPanel.setBorder(BorderFactory.createCompoundBorder(
                             BorderFactory.createTitledBorder(
                                       BorderFactory.createLineBorder(borderColor), 
                                       SMNaming.emailNotificationTabDescription,
                                       TitledBorder.LEFT, 
                                       TitledBorder.TOP, 
                                       new java.awt.Font("Arial", java.awt.Font.ITALIC, 12),
                                       borderTitleColor
                                       ),
                                  BorderFactory.createEmptyBorder(5, 5, 5, 5)
                                  )        
                   );
    
    GraphPaperLayout emailNotificationPanelLayout = 
      new GraphPaperLayout(new Dimension(3, 10), 2, 1);
    
    emailNotificationPanel.setLayout(emailNotificationPanelLayout); 
    
    useEmailNotificationCheckbox = new JCheckBox(SMNaming.useNotificationLabel);
    useEmailNotificationCheckbox.setForeground(Color.black);
    // The listener enables or disables the SMTP fields and test button as a block. updateFields
    // only disables them when notification is off, because setSelected does not fire action
    // listeners.
    useEmailNotificationCheckbox.addActionListener(new UseEmailNotificationCheckboxListener());
    
    emailNotificationPanel.add(
                                useEmailNotificationCheckbox ,
                                new Rectangle(0, 0, 1, 1)
                              );
    
    emailNotificationPanel.add(
                                getLabel(SMNaming.smtpHostLabel),
                                new Rectangle(0, 1, 1, 1)
                              );
    
    smtpHost = new JTextField(10);
    smtpHost.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    emailNotificationPanel.add(
                                smtpHost,
                                new Rectangle(1, 1, 2, 1)
                              );
    
    emailNotificationPanel.add(
                                getLabel(SMNaming.smtpPortLabel),
                                new Rectangle(0, 2, 1, 1)
                              );
    
    smtpPort = new JTextField(10);
    smtpPort.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    emailNotificationPanel.add(
                                smtpPort,
                                new Rectangle(1, 2, 2, 1)
                              );
    
    emailNotificationPanel.add(
                                getLabel(SMNaming.mailFromLabel),
                                new Rectangle(0, 3, 1, 1)
                              );
    
    mailFrom = new JTextField(10);
    mailFrom.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    emailNotificationPanel.add(
                                mailFrom,
                                new Rectangle(1, 3, 2, 1)
                              );
    
    emailNotificationPanel.add(
                                getLabel(SMNaming.smtpProtocolLabel),
                                new Rectangle(0, 4, 1, 1)
                              );
    
    transportProtocol = new JTextField(10);
    transportProtocol.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    emailNotificationPanel.add(
                                transportProtocol,
                                new Rectangle(1, 4, 2, 1)
                              );
    
    emailNotificationPanel.add(
                                getLabel(SMNaming.smtpLoginLabel),
                                new Rectangle(0, 5, 1, 1)
                              );
    
    smtpLogin = new JTextField(10);
    smtpLogin.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    emailNotificationPanel.add(
                                smtpLogin,
                                new Rectangle(1, 5, 2, 1)
                              );
    
    emailNotificationPanel.add(
                                getLabel(SMNaming.smtpPasswordLabel),
                                new Rectangle(0, 6, 1, 1)
                              );
    
    smtpPassword = new JPasswordField(10);
    smtpPassword.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    emailNotificationPanel.add(
                                smtpPassword,
                                new Rectangle(1, 6, 2, 1)
                              );                                          
    
    testSmtp = new JButton(SMNaming.testSmtpConnButton);
    testSmtp.setIcon(new ImageIcon("lib/images/testconnect32x32.gif"));
    // anyFieldsChanged disables this button when the SMTP host or protocol is empty, but not when
    // only the sender address is empty.
    testSmtp.addActionListener(new TestSmtpListener());
    
    emailNotificationPanel.add(
                                testSmtp,
                                new Rectangle(2, 8, 1, 2)
                              );
                                                
    /*--------------------end of EMAIL NOTIFICATION PANEL--------------------*/
                                
    /*---------------------EMAIL SUBMISSION PANEL--------------------------*/                                
    
    JPanel emailSubmissionPanel;                
    emailSubmissionPanel=new JPanel();
    
    emailSubmissionPanel.setBorder(BorderFactory
    .createCompoundBorder(
		  BorderFactory
      .createTitledBorder(
                                  BorderFactory
                                  .createLineBorder(borderColor), 
                                  SMNaming.emailSubmissionTabDescription,//title
                                  TitledBorder.LEFT, 
                                  TitledBorder.TOP, 
                                  new java.awt.Font("Arial", java.awt.Font.ITALIC, 12),
                                  borderTitleColor
		                            ),
                                BorderFactory
                                .createEmptyBorder(5, 5, 5, 5)
	                            )
                                );
    
    GraphPaperLayout emailSubmissionPanelLayout = 
      new GraphPaperLayout(new Dimension(3, 10), 2, 1);
    
    emailSubmissionPanel.setLayout(emailSubmissionPanelLayout);
    
    useSubmitByEmail = new JCheckBox(SMNaming.useSubmitCheckbox);
    useSubmitByEmail.setForeground(Color.black);
    useSubmitByEmail.addActionListener(new UseSubmitByEmailCheckboxListener());
              
    emailSubmissionPanel.add(
                              useSubmitByEmail,
                              new Rectangle(0, 0, 1, 1)
                            );
    
    emailSubmissionPanel.add(
                              getLabel(SMNaming.storeHostLabel),
                              new Rectangle(0, 1, 1, 1)
                            );
                
    storeHost = new JTextField(10);
    storeHost.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    emailSubmissionPanel.add(
                              storeHost,
                              new Rectangle(1, 1, 2, 1)
                            );
    
    emailSubmissionPanel.add(
                              getLabel(SMNaming.storePortLabel),
                              new Rectangle(0, 2, 1, 1)
                            );
                
    storePort = new JTextField(10);
    storePort.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    emailSubmissionPanel.add(
                              storePort,
                              new Rectangle(1, 2, 2, 1)
                            );
    
    emailSubmissionPanel.add(
                              getLabel(SMNaming.storeProtocolLabel),
                              new Rectangle(0, 3, 1, 1)
                            );
    
    storeProtocol = new JTextField(10);
    storeProtocol.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    emailSubmissionPanel.add(
                              storeProtocol,
                              new Rectangle(1, 3, 2, 1)
                            );
    
    emailSubmissionPanel.add(
                              getLabel(SMNaming.storeLoginLabel),
                              new Rectangle(0, 4, 1, 1)
                            );
                
    storeLogin = new JTextField(10);
    storeLogin.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    emailSubmissionPanel.add(
                              storeLogin,
                              new Rectangle(1, 4, 2, 1)
                            );
    
    emailSubmissionPanel.add(
                              getLabel(SMNaming.storePasswordLabel),
                              new Rectangle(0, 5, 1, 1)
                            );
                
    storePassword = new JPasswordField(10);
    storePassword.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    emailSubmissionPanel.add(
                              storePassword,
                              new Rectangle(1, 5, 2, 1)
                            );                                              
              
    // The group keeps exactly one of delete and forward selected; delete starts selected. The
    // radio listeners enable forwardAddress only while forward is chosen.
    ButtonGroup deleteForwardGroup = new ButtonGroup();              
    
    deleteEmails = new JRadioButton(SMNaming.deleteEmailsLabel, true);
    forwardEmails = new JRadioButton(SMNaming.forwardEmailsLabel, false);
    deleteForwardGroup.add(deleteEmails);
    deleteForwardGroup.add(forwardEmails);
    deleteEmails.addActionListener(new DeleteEmailsRadiobuttonListener());
    forwardEmails.addActionListener(new ForwardEmailsRadiobuttonListener()); 
    
    emailSubmissionPanel.add(
                              deleteEmails,			//JRadioButton
                              new Rectangle(0, 6, 1, 1)
                            );
    
    emailSubmissionPanel.add(
                              forwardEmails,            //JRadioButton
                              new Rectangle(0, 7, 1, 1)
                            );
    
    emailSubmissionPanel.add(
                              getLabel(SMNaming.forwardAddressLabel),
                              new Rectangle(1, 7, 1, 1)
                            );
    
    forwardAddress = new JTextField(15);
    forwardAddress.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    emailSubmissionPanel.add(
                              forwardAddress,
                              new Rectangle(2, 7, 1, 1)
                            );
    
    testStore = new JButton(SMNaming.testStoreConnButton);
    testStore.setIcon(new ImageIcon("lib/images/testconnect32x32.gif"));
    testStore.addActionListener(new TestStoreListener());
    
    emailSubmissionPanel.add(
                              testStore,		//JButton testStore
                              new Rectangle(2, 8, 1, 2)
                            );
    /*----------------------end of EMAIL SUBMISSION PANEL----------------*/
                                
    /*----------------------DATABASE MANAGEMENT PANEL--------------------*/
  
    JPanel databaseManagementPanel = new JPanel();
    
    databaseManagementPanel.setBorder(BorderFactory.createCompoundBorder(
	                                      BorderFactory.createTitledBorder(
	                                                    BorderFactory.createLineBorder(borderColor), 
	                                                    SMNaming.databaseManagementTabDescription,//title
	                                                    TitledBorder.LEFT, 
	                                                    TitledBorder.TOP, 
	                                                    new java.awt.Font("Arial", java.awt.Font.ITALIC, 12),
	                                                    borderTitleColor
	                                                   ), 
	                                      BorderFactory.createEmptyBorder(5, 5, 5, 5)
                                       )
                                  );
    
    GraphPaperLayout databaseManagementPanelLayout = 
      new GraphPaperLayout(new Dimension(6, 10), 2, 1);
    
    databaseManagementPanel.setLayout(databaseManagementPanelLayout);
    
    databaseManagementPanel.add(
                                 getLabel(SMNaming.chooseSchemeLabel), 
                                 new Rectangle(0, 0, 2, 1)
                               );           
    
    createDatabaseFile = new JTextField(10);
    // Default scheme file, resolved against the working directory when the frame is built.
    createDatabaseFile.setText(new File("etc/sql/en.xml").getAbsolutePath());
    createDatabaseFile.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    databaseManagementPanel.add(
                                 createDatabaseFile, 
                                 new Rectangle(0, 1, 4, 1)
                               );
              
    JButton chooseFileButton = new JButton(SMNaming.chooseFileLabel);
    chooseFileButton.setIcon(new ImageIcon("lib/images/choosefile16x16.gif"));
    chooseFileButton.addActionListener(new ChooseFileListener());
    
    databaseManagementPanel.add(
                                 chooseFileButton, 
                                 new Rectangle(2, 0, 2, 1)
                               );

    createDatabase = new JButton(SMNaming.createButtonLabel);
    createDatabase.setIcon(new ImageIcon("lib/images/createdatabase32x32.gif"));
    // Create and upgrade each get their own CreateDBListener instance; actionPerformed tells them
    // apart by comparing the event source with upgradeDatabase.
    createDatabase.addActionListener(new CreateDBListener());
    
    databaseManagementPanel.add(createDatabase, new Rectangle(4, 0, 2, 2));
              
    upgradeDatabase = new JButton(SMNaming.upgradeButtonLabel);
    upgradeDatabase.setIcon(new ImageIcon("lib/images/upgradedatabase32x32.gif"));
    upgradeDatabase.addActionListener(new CreateDBListener());
        
    databaseManagementPanel.add(
                                 upgradeDatabase, 
                                 new Rectangle(4, 3, 2, 2)
                               );    
                  
    databaseManagementPanel.add(
                                 getLabel(SMNaming.chooseFileForExportLabel), 
                                 new Rectangle(0, 6, 2, 1)
                               );
                
    exportDatabaseFile = new JTextField(10);
    
    // The export path also feeds anyFieldsChanged, so typing it marks the form changed even though
    // updateServerParam does not save it.
    exportDatabaseFile.getDocument().addDocumentListener(new ChangeTextFieldsListener());
    
    databaseManagementPanel.add(
                                 exportDatabaseFile, 
                                 new Rectangle(0, 7, 4, 1)
                               );
    
    JButton chooseExportFileButton = new JButton(SMNaming.chooseFileLabel);
    chooseExportFileButton.setIcon(new ImageIcon("lib/images/choosefile16x16.gif"));
    chooseExportFileButton.addActionListener(new ChooseExportFileListener());
    
    databaseManagementPanel.add(
                                 chooseExportFileButton, 
                                 new Rectangle(2, 6, 2, 1)
                               );
    
    exportDataButton = new JButton(SMNaming.exportButtonLabel);
		exportDataButton.setIcon(new ImageIcon("lib/images/export32x32.gif"));
		exportDataButton.addActionListener(new ExportDataListener());
    
    databaseManagementPanel.add(
                                 exportDataButton, 
                                 new Rectangle(4, 6, 2, 2)
                               );
    /*-------------------end of DATABASE MANAGEMENT PANEL---------------*/
                                
    /*-------------------------LDAP PANEL------------------------------*/                            
    
    JPanel ldapPanel;                
    ldapPanel = new JPanel();
    
    ldapPanel.setBorder(BorderFactory.createCompoundBorder(
                                      BorderFactory.createTitledBorder(
                                                    BorderFactory.createLineBorder(borderColor), 
                                                    SMNaming.ldapTabDescription,//title
                                                    TitledBorder.LEFT, 
                                                    TitledBorder.TOP, 
                                                    new java.awt.Font("Arial", java.awt.Font.ITALIC, 12),
                                                    borderTitleColor
                                                  ), 
                                      BorderFactory.createEmptyBorder(5, 5, 5, 5)
                                  )
                                );
    
    GraphPaperLayout ldapPanelLayout = new GraphPaperLayout (new Dimension(3, 10), 2, 1);
    ldapPanel.setLayout (ldapPanelLayout);
    
    useLDAP  = new JCheckBox(SMNaming.useLDAPLabel);
    useLDAP .addActionListener(new UseLDAPCheckboxListener());
              
    ldapPanel.add(
                   useLDAP ,		//JCheckBox useLDAP 
                   new Rectangle(0, 0, 1, 1)
                 );
              
    ldapPanel.add(
                   getLabel(SMNaming.ldapHostLabel),
                   new Rectangle(0, 1, 1, 1)
                 );
              
     ldapHost = new JTextField(10);
     ldapHost.getDocument().addDocumentListener(new ChangeTextFieldsListener());
     
     ldapPanel.add(
                    ldapHost,
                    new Rectangle(1, 1, 2, 1)
                 );
              
     ldapPanel.add(
                    getLabel(SMNaming.ldapPortLabel),
                    new Rectangle(0, 2, 1, 1)
                  );
              
     ldapPort = new JTextField(10);
     ldapPort.getDocument().addDocumentListener(new ChangeTextFieldsListener());
     
     ldapPanel.add(
                    ldapPort,
                    new Rectangle(1, 2, 2, 1)
                  );
              
     ldapPanel.add(
                    getLabel(SMNaming.ldapAuthByTSLabel), 
                    new Rectangle(0, 3, 1, 1)
                  );
              
     selectLdapParamsComboBox = new JComboBox();
     
     // Not editable. If updateFields selects a stored value that is neither "Login" nor "Name",
     // JComboBox ignores it and the previous selection stays.
     selectLdapParamsComboBox.addItem("Login");
     selectLdapParamsComboBox.addItem("Name");
     
     selectLdapParamsComboBox.addActionListener(
       new ActionListener() {
           public final void actionPerformed(ActionEvent e)  {
             fieldsChanged = true;                 					
           }   
         }
       );
     
     ldapPanel.add(
                    selectLdapParamsComboBox,
                    new Rectangle(1, 3, 1, 1)
                  );
              
     ldapPanel.add(
                    getLabel(SMNaming.ldapBaseDNLabel),
                    new Rectangle(0, 4, 1, 1)
                  );
              
     ldapBaseDN = new JTextField(10);
     ldapBaseDN.getDocument().addDocumentListener(new ChangeTextFieldsListener());
     
     ldapPanel.add(
                    ldapBaseDN,
                    new Rectangle(1, 4, 2, 1)
                  );
              
     ldapPanel.add(
                    getLabel(SMNaming.ldapUserDNLabel),
                    new Rectangle(0, 5, 1, 1)
                  );
              
     ldapUserDN = new JTextField(10);
     ldapUserDN.getDocument().addDocumentListener(new ChangeTextFieldsListener());
     
     ldapPanel.add(
                    ldapUserDN,
                    new Rectangle(1, 5, 2, 1)
                  );
              
     ldapPanel.add(
                    getLabel(SMNaming.ldapUserDNPasswordLabel),
                    new Rectangle(0, 6, 1, 1)
                  );
              
     ldapUserDNPassword = new JPasswordField(10);
     ldapUserDNPassword.getDocument().addDocumentListener(new ChangeTextFieldsListener());
     
     ldapPanel.add(
                    ldapUserDNPassword,
                    new Rectangle(1, 6, 2, 1)
                  );
              
     ldapPanel.add(
                    getLabel(SMNaming.ldapAuthByLDAPLabel),
                    new Rectangle(0, 7, 1, 1)
                  );
              
     ldapLoginAttrComboBox = new JComboBox();
     
     ldapLoginAttrComboBox.addItem("cn");
     ldapLoginAttrComboBox.addItem("sAMAccountName");
     
     ldapLoginAttrComboBox.addActionListener(
       new ActionListener() {
           public final void actionPerformed(ActionEvent e)  {
             fieldsChanged = true;                 					
           }   
         }
       );
    
     // Editable, so attribute names other than the two listed can be typed and are saved trimmed
     // by updateServerParam.
     ldapLoginAttrComboBox.setEditable(true);
     
     ldapPanel.add(
                    ldapLoginAttrComboBox,
                    new Rectangle(1, 7, 1, 1)
                  );
                                                                                                          
     testLDAP = new JButton(SMNaming.testSmtpConnButton);
     testLDAP.setIcon(new ImageIcon("lib/images/testconnect32x32.gif"));
     testLDAP.addActionListener(new TestLDAPListener());
     
     ldapPanel.add(
                    testLDAP,
                    new Rectangle(2, 8, 1, 2)
                  );                                                                                                                                                         
    
    /*---------------end of LDAP PANEL------------------------------*/
    
    /*-----------------------------------------------------------*/
    pane.addTab(SMNaming.genenalTabName, 
                new ImageIcon("lib/images/general16x16.gif"), 
                generalPanel
               );
    // The order of these addTab calls fixes the tab indexes; the database management tab must stay
    // third to match INIT_DB_IND.
    pane.addTab(SMNaming.databaseConnectivityTabName, 
                new ImageIcon("lib/images/databaseconnectivity16x16.gif"), 
                databasePanel
               );
    
    pane.addTab(SMNaming.databaseManagementTabName, 
                new ImageIcon("lib/images/databasemanagement16x16.gif"),
                databaseManagementPanel
               );
    
    pane.addTab(SMNaming.emailNotificationTabName, 
                new ImageIcon("lib/images/emailnotification16x16.gif"),
                emailNotificationPanel
               );
    
    pane.addTab(SMNaming.emailSubmissionTabName, 
                new ImageIcon("lib/images/submitbyemail16x16.gif"),
                emailSubmissionPanel
               );
    
    pane.addTab(SMNaming.ldapTabName, 
                new ImageIcon("lib/images/ldap16x16.gif"),
                ldapPanel
               );          
    
    /*-----------------------------------------------------------*/
    
    pane.addChangeListener(new ChangeDbParmetersListener());
    return pane;
  }//createTabbedPane	
  //-----------------------------------------------
  
  private final JMenuBar createMenuBar()	{
    
    // The menu items reuse the toolbar's listener classes, so menu and toolbar trigger the same
    // code. Keyboard shortcuts are Ctrl+S for save, Alt+R for start, Alt+S for stop and Alt+W for
    // open window.
    JMenuBar mb = new JMenuBar();
    
    JMenu fileMenu = new JMenu(SMNaming.fileMenuName);
    
    mb.add(fileMenu);
    
    saveMenuItem = new JMenuItem(SMNaming.saveMenuItemName,
                                 KeyEvent.VK_T
                                );
    saveMenuItem.setIcon(new ImageIcon("lib/images/save16x16.gif"));
    saveMenuItem.addActionListener(new SaveListener());
    saveMenuItem.setAccelerator(
                                 KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK)
    );
    fileMenu.add(saveMenuItem);
    
    loadMenuItem = new JMenuItem(SMNaming.loadMenuItemName,
                                 KeyEvent.VK_T
                                );
    loadMenuItem.setIcon(new ImageIcon("lib/images/refresh16x16.gif"));
    loadMenuItem.addActionListener(new ReloadListener());
    fileMenu.add(loadMenuItem);
    
    fileMenu.addSeparator(); 
    
    JMenuItem saveLogMenuItem = new JMenuItem(SMNaming.saveLogMenuItemName, KeyEvent.VK_T);
    saveLogMenuItem.addActionListener(new SaveLogListener());
    saveLogMenuItem.setIcon(new ImageIcon("lib/images/save16x16.gif"));
    fileMenu.add(saveLogMenuItem);
    
    fileMenu.addSeparator();
    
    JMenuItem exitMenuItem = new JMenuItem(SMNaming.exitMenuItemName);
    exitMenuItem.addActionListener(
      new ActionListener()  {
          public final void actionPerformed(ActionEvent e)  {
            tringToClose();
          }										
        }
			);
    
    exitMenuItem.setIcon(new ImageIcon("lib/images/close16x16.gif"));
    fileMenu.add(exitMenuItem);
    
    // The Edit items are the console's DefaultEditorKit actions, found by name in the table
    // createActionTable built. These are TextActions, which work on the text component that has,
    // or last had, focus, so they are not tied to the console. createActionTable must therefore
    // run before this method.
    JMenu editMenu = new JMenu(SMNaming.editMenuName); 
    mb.add(editMenu);
    (editMenu.add(getActionByName(
                                  DefaultEditorKit.copyAction
                                 )
                 )
    ).setIcon(new ImageIcon("lib/images/copy16x16.gif"));
    (editMenu.add(getActionByName(
                                  DefaultEditorKit.pasteAction
                                 )
                 )
    ).setIcon(new ImageIcon("lib/images/paste16x16.gif"));
    
    editMenu.addSeparator();
    (editMenu.add(
                  getActionByName(
                                  DefaultEditorKit.selectAllAction
                                 )
                 )
    ).setIcon(new ImageIcon("lib/images/selectall16x16.gif"));
    
    JMenu serverMenu = new JMenu(SMNaming.serverMenuName);
    
    mb.add(serverMenu);
    startMenuItem = new JMenuItem(SMNaming.startMenuItemName, KeyEvent.VK_T);
    startMenuItem.addActionListener(new StartListener());
    startMenuItem.setAccelerator(
                                 KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.ALT_MASK)
    );
    startMenuItem.setIcon(new ImageIcon("lib/images/start16x16.gif"));
    serverMenu.add(startMenuItem);
    
    stopMenuItem = new JMenuItem(SMNaming.stopMenuItemName, KeyEvent.VK_T);
    stopMenuItem.addActionListener(new StopListener());
    stopMenuItem.setAccelerator(
                                 KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK)
    );
    
    stopMenuItem.setIcon(new ImageIcon("lib/images/stop16x16.gif"));
    serverMenu.add(stopMenuItem);
    serverMenu.addSeparator();
    
    openWindowMenuItem = new JMenuItem(SMNaming.openWindowMenuItemName, KeyEvent.VK_T);
    openWindowMenuItem.setAccelerator(
                                 KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.ALT_MASK)
    );
    openWindowMenuItem.addActionListener(new OpenWindowListener());
    openWindowMenuItem.setIcon(new ImageIcon("lib/images/openwindow16x16.gif"));
    serverMenu.add(openWindowMenuItem);
    
    JMenu aboutMenu = new JMenu(SMNaming.aboutMenuName);
    mb.add(aboutMenu);
    JMenuItem aboutItem = new JMenuItem(SMNaming.aboutMenuItemName);
    aboutItem.addActionListener(new AboutListener());
    aboutMenu.add(aboutItem);
	aboutItem.setIcon(new ImageIcon("lib/images/openwindow16x16.gif"));
    
    return mb;
	}//createMenuBar
	
	/**
	 * Shows whatever message Database.testConnection returns, as an information dialog, whether or
	 * not the test passed. It needs a selected driver; updateFields always leaves at least one
	 * item in jdbcDriver.
	 */
	private final void testDbConnection()	{
		javax.swing.JOptionPane.showMessageDialog(this, Database
		.testConnection(databaseUrl.getText(), 
		jdbcDriver.getSelectedItem().toString().trim(),
		databaseLogin.getText(),
		new String(databasePassword.getPassword())),
		SMNaming.toolsName,
		javax.swing.JOptionPane.INFORMATION_MESSAGE);
	}//testDbConnection
	
	/**
	 * Both stream reader threads call this, hence synchronized. The first call only raises the
	 * counter from 0 to 1. The second, at 2, destroys any process still referenced, restores the
	 * stopped-server button state and resets the counter to 0 for the next run.
	 */
	private final synchronized void serverOutputStreamClosed()	{
		streamClosedCounter++;
		
		if(streamClosedCounter == 2)	{
			if(serverProcess != null) serverProcess.destroy();
			serverProcess = null;
			startButton.setEnabled(true);
			startMenuItem.setEnabled(true);
			stopButton.setEnabled(false);
			stopMenuItem.setEnabled(false);
			openWindowButton.setEnabled(false);
			openWindowMenuItem.setEnabled(false);
			exportDataButton.setEnabled(true);
			createDatabase.setEnabled(true);
			upgradeDatabase.setEnabled(true);
			reloadButton.setEnabled(true);
			saveButton.setEnabled(true);
			loadMenuItem.setEnabled(true);
			saveMenuItem.setEnabled(true);
			streamClosedCounter = 0;
		}			
	}//serverOutputStreamClosed
	
	/**
	 * Copies srv into every widget, rebuilds the encoding and DBMS lists, then revalidates.
	 * Setting the texts fires the document listeners, which mark the form changed. That is why
	 * fieldsChanged is cleared last, after anyFieldsChanged has recomputed the incorrect* flags.
	 */
	private final void updateFields(final boolean reloaded)	{
		
		boolean useNotification = srv.isUseNotification();
		boolean useSubmitByEmail = srv.isUseSubmitByEmail();
		boolean useLDAP = srv.isUseLDAP();
		boolean useCluster = srv.isUseCluster();
		
		String host = srv.getSiteUrl();
		String hostName = "";
		String protocol = "";
		
		if(host.startsWith("http://"))	{
		  protocol = "http://";
 	 		hostName = host.substring(7).trim();
 			protocolCombo.setSelectedItem(protocol);
		}
		else if(host.startsWith("https://"))	{
			protocol = "https://";
			hostName = host.substring(8).trim();
 			protocolCombo.setSelectedItem(protocol);
		}
		else	hostName = host;
	
		// Only the host part goes into the field; the port shown comes from srv.getServerPort(),
		// not from the URL.
		int index = hostName.indexOf(":");
		if(index == -1)	index = hostName.length();
		
		this.hostName.setText(hostName.substring(0, index));
		uploadDirectory.setText(srv.getUploadDirectory());
		indexDirectory.setText(srv.getIndexDirectory());
		clusterName.setText(srv.getClusterName());
		serverPort.setText(srv.getServerPort());	
		smtpHost.setText(srv.getSmtpHost());	
		smtpPort.setText(srv.getSmtpPort());	
		mailFrom.setText(srv.getMailFrom());
		transportProtocol.setText(srv.getTransportProtocol());	
		smtpLogin.setText(srv.getSmtpLogin());	
		smtpPassword.setText(srv.getSmtpPassword());
		storeHost.setText(srv.getStoreHost());
		storePort.setText(srv.getStorePort());
		storeProtocol.setText(srv.getStoreProtocol());
		storeLogin.setText(srv.getStoreLogin());
		storePassword.setText(srv.getStorePassword());
		forwardAddress.setText(srv.getFwdAddress());
		ldapHost.setText(srv.getLDAPHost());
		ldapPort.setText(srv.getLDAPPort());
		selectLdapParamsComboBox.setSelectedItem(srv.getLDAPAuthBy());
		ldapLoginAttrComboBox.setSelectedItem(srv.getLdaploginAttrLDAP());
		ldapBaseDN.setText(srv.getLdapBaseDN());
		ldapUserDN.setText(srv.getLdapUserDN());
		ldapUserDNPassword.setText(srv.getLdapUserDNPassword());
		
		// setSelected does not fire ActionListeners, so the checkbox listeners do not run here and
		// the dependent fields are disabled explicitly further down.
		if(srv.isUseNotification())	useEmailNotificationCheckbox.setSelected(true);
		else	useEmailNotificationCheckbox.setSelected(false);
		
		if(srv.isUseSubmitByEmail())	this.useSubmitByEmail.setSelected(true);
		else	this.useSubmitByEmail.setSelected(false);			
		
		// Both radio buttons are set, even though the button group would clear the other one
		// anyway.
		if(srv.isMailForward())	{
			forwardEmails.setSelected(true);
			deleteEmails.setSelected(false);
		}			
		else	{
			deleteEmails.setSelected(true);
			forwardEmails.setSelected(false);				
		}			
				
		if(srv.isUseDebug())	useDebug.setSelected(true);
		else	useDebug.setSelected(false);
		
		if(srv.isUseLDAP()) this.useLDAP.setSelected(true);
		else this.useLDAP.setSelected(false);
		
		if(srv.isUseCluster())	this.useCluster.setSelected(true);
		else	this.useCluster.setSelected(false);
		
		if(srv.isUseSoap())	useSoap.setSelected(true);
	    else	useSoap.setSelected(false);
		
		// Only turned-off features are handled here: their fields are disabled. Nothing here
		// enables fields, so their enabled state otherwise stays as the checkbox listeners last
		// left it.
		if(!useNotification)	{
			smtpHost.disable();
			smtpPort.disable();
			mailFrom.disable();
	  	transportProtocol.disable();
	  	smtpLogin.disable();
	  	smtpPassword.setForeground(smtpPassword.getDisabledTextColor());
	  	smtpPassword.disable();	
	  	testSmtp.setEnabled(false);
		}
		
		if(!useSubmitByEmail)	{
			storeHost.disable();
			storePort.disable();			
			storeProtocol.disable();
	  	storeLogin.disable();
	  	storePassword.setForeground(storePassword.getDisabledTextColor());
	  	storePassword.disable();	
	  	forwardAddress.disable();	
	  	forwardEmails.setEnabled(false);
	  	deleteEmails.setEnabled(false);
	  	testStore.setEnabled(false);				
		}
		
		if(!useLDAP)	{
			ldapHost.disable();
			ldapPort.disable();
	  	ldapBaseDN.disable();
	  	ldapUserDN.disable();
	  	ldapUserDNPassword.disable();
	  	testLDAP.setEnabled(false);				
	  	selectLdapParamsComboBox.setEnabled(false);	
	  	ldapLoginAttrComboBox.setEnabled(false);
		}				
		
    if(!useCluster)	{
  	clusterName.disable();
    }		
		
	  Set encodings = new HashSet();
	  
	  // Charset.availableCharsets() returns a sorted map, so the combo lists charsets
	  // alphabetically. The fallback HashSet has no set order.
	  if(!jdkLower14) {
      encodings = Charset.availableCharsets().keySet();
    }
    else {
      encodings.add("ISO-8859-1"); encodings.add("ISO-8859-15"); encodings.add("US-ASCII");
      encodings.add("UTF-16"); encodings.add("UTF-16BE"); encodings.add("UTF-16LE");
      encodings.add("UTF-8");
    }	
	    
	  encodingCombo.removeAllItems();
	   
	  // Add current encoding in case it is not included in collections above
	  String encoding = srv.getEncoding();
	  
	  if(!encoding.equals("") && !encodings.contains(encoding))	   	
	    encodingCombo.addItem(srv.getEncoding());
	  	    	    
	  Iterator itr = encodings.iterator();      		
		    	    
	  while(itr.hasNext()) encodingCombo.addItem(itr.next());
		        
	  // Because the combo is editable, this shows the stored encoding even when it is not among
	  // the items.
	  encodingCombo.setSelectedItem(srv.getEncoding());
	    
    // Find the DBMS that knows the configured driver
    DBMSItem selectedDBMS = null;
    dbmsList = db.getDBMSCollection();
    
    // The cast and the sort require getDBMSCollection to return a List of mutually comparable
    // DBMSItem objects.
    java.util.Collections.sort((List) dbmsList);
    selectDBMSCombobox.removeAllItems();
    String driver = srv.getDatabaseDriver();	    
    
    Collection list = new java.util.ArrayList();
    DBMSItem dbms;
    
    for(Iterator it = dbmsList.iterator(); it.hasNext();)	{
      dbms = (DBMSItem) it.next();
      // Adding the first name to the empty combo selects it and fires the DBMS combo listener,
      // which fills login, password and drivers from that item; the selections made after the loop
      // overwrite this.
      selectDBMSCombobox.addItem(dbms.getName());	    
	    
	    // Every DBMS whose driver map holds the configured driver is given the configured URL,
	    // login and password. If several match, selectedDBMS ends as the last one in sorted order.
	    if(dbms.getDrivers().keySet().contains(driver))	{
	      selectedDBMS = dbms;
	    			
        Map drivers = dbms.getDrivers();
			
        // Overwriting the map entry makes the jdbcDriver listener show the configured URL when the
        // driver is selected below, not the stock URL for that driver.
        drivers.put(driver, srv.getDatabaseUrl());
			
        selectedDBMS.setDrivers(drivers);
			
        selectedDBMS.setLogin(srv.getDatabaseLogin());
			
        selectedDBMS.setPassword(srv.getDatabasePassword());
			
        list.add(selectedDBMS);
        continue;
	    }
	    
	    list.add(dbms);
    }		
	    
    dbmsList = list;	    
    if(selectedDBMS == null)	{
      Map drivers = new HashMap(); drivers.put(driver, srv.getDatabaseUrl());
	    
	    selectedDBMS = new DBMSItem(SMNaming.unknownDBMS, srv.getDatabaseLogin(), srv
	    .getDatabasePassword(), "UNKNOWN", "net.sf.hibernate.sql.GenericDialect", drivers);
	    
	    dbmsList.add(selectedDBMS);
	    
	    selectDBMSCombobox.addItem(SMNaming.unknownDBMS);
	    
	    selectDBMSCombobox.setSelectedItem(selectedDBMS.getName());
    }
    else	selectDBMSCombobox.setSelectedItem(selectedDBMS.getName());	
	    
    jdbcDriver.removeAllItems();
    
    if(selectedDBMS != null)	{
		    
      Set drivers = new TreeSet(selectedDBMS.getDrivers().keySet());
	    
	    for(Iterator it = drivers.iterator(); it.hasNext();)
	      jdbcDriver.addItem((String) it.next());
	    
      // Selecting the configured driver fires the jdbcDriver listener, which copies that driver's
      // URL, here the configured one, into databaseUrl.
      jdbcDriver.setSelectedItem(driver);
    }
    else	 jdbcDriver.addItem("no available drivers");
	   			
		// The incorrect* flags are recomputed from the freshly loaded values; this also sets
		// fieldsChanged, which the next line clears.
		anyFieldsChanged();
		
		fieldsChanged = false;
	  
  }//updateFields
  //-----------------------------------------------------------------------------
  private final void updateServerParam()	{
    
    // Finds the DBMSItem whose name is shown, only to take its dialect; all other values come
    // straight from the widgets.
    String selectedDBMS = (String) selectDBMSCombobox.getSelectedItem();    	       
        
    DBMSItem selectedItem = null;
        
    for(Iterator itr = dbmsList.iterator(); itr.hasNext();)	{
    	selectedItem = (DBMSItem) itr.next();
      if(selectedItem.getName().equals(selectedDBMS))	break;
    }    
    
    String siteUrl = ((String) protocolCombo.getSelectedItem()) + hostName.getText() + 
      ':' + serverPort.getText();
    
    String httpSiteUrl = "http://" + hostName.getText() + ':' +
      (siteUrl.trim().startsWith("http://") ? 
    serverPort.getText(): SMNaming.defaultPort);
    
    String httpsSiteUrl = "https://" + hostName.getText() + ':' +
      (siteUrl.trim().startsWith("https://") ? 
    serverPort.getText(): SMNaming.defaultSSLPort);
            
    srv.setSiteUrl(siteUrl);
    srv.setHTTPSiteUrl(httpSiteUrl);
    srv.setHTTPSSiteUrl(httpsSiteUrl);
    srv.setUploadDirectory(uploadDirectory.getText());
    srv.setIndexDirectory(indexDirectory.getText());
    srv.setUseDebug(useDebug.isSelected());
    srv.setEncoding(encodingCombo.getSelectedItem().toString());
    srv.setServerPort(serverPort.getText());
    srv.setUseCluster(useCluster.isSelected());
    srv.setClusterName(clusterName.getText());
    srv.setUseSoap(useSoap.isSelected());
    srv.setDatabaseUrl(databaseUrl.getText());
    srv.setDatabaseDriver(jdbcDriver.getSelectedItem().toString().trim());
    srv.setDatabaseLogin(databaseLogin.getText());
    srv.setDatabasePassword(new String(databasePassword.getPassword()));
    srv.setDialect(selectedItem.getDialect());
    srv.setSmtpHost(smtpHost.getText());
    srv.setSmtpPort(smtpPort.getText());
    srv.setMailFrom(mailFrom.getText());
    srv.setTransportProtocol(transportProtocol.getText());	
    srv.setSmtpLogin(smtpLogin.getText());	
    srv.setSmtpPassword(new String(smtpPassword.getPassword()));
    srv.setStoreHost(storeHost.getText());
    srv.setStorePort(storePort.getText());
    srv.setStoreProtocol(storeProtocol.getText());
    srv.setStoreLogin(storeLogin.getText());
    srv.setStorePassword(new String(storePassword.getPassword()));
    srv.setFwdAddress(forwardAddress.getText());	 
    srv.setMailForward(forwardEmails.isSelected());		
    srv.setUseNotification(useEmailNotificationCheckbox.isSelected());
    srv.setUseSubmitByEmail(useSubmitByEmail.isSelected());	
    srv.setUseLDAP(useLDAP.isSelected());
    srv.setLDAPHost(ldapHost.getText());
    srv.setLDAPPort(ldapPort.getText());
    srv.setLDAPAuthBy(selectLdapParamsComboBox.getSelectedItem().toString().trim());
    srv.setLdaploginAttrLDAP(ldapLoginAttrComboBox.getSelectedItem().toString().trim());
    srv.setLdapBaseDN(ldapBaseDN.getText());
    srv.setLdapUserDN(ldapUserDN.getText());
    srv.setLdapUserDNPassword(ldapUserDNPassword.getText());
  }//updateServerParam
  
  /**
   * Checks run in a fixed order and the first failure shows its message and returns false before
   * anything reaches srv. checkUploadParameters runs first and may already create the upload
   * directory even if a later check fails.
   */
  private final boolean saveChanges()	{
    
    if(!checkUploadParameters()) return false;
    
    if (incorrectStoreConf && useSubmitByEmail.isSelected()) {
      javax.swing.JOptionPane.showMessageDialog(this, SMNaming.incorrectStoreConfMess, 
                                                SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);
      return false;  
    }
    
    if(incorrectFwdEmail && useSubmitByEmail.isSelected()) {                                                 
      javax.swing.JOptionPane.showMessageDialog(this, SMNaming.incorrectFwdEmailMess, 
                                                SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);
      
      return false;
    }
    
    if (incorrectSmtpConf && useEmailNotificationCheckbox.isSelected()) {		  
	    javax.swing.JOptionPane.showMessageDialog(this, SMNaming.incorrectSmtpConfMess, 
	                                              SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);
      return false;
	  }	    
    
    if(incorrectDbConf)	{
	    javax.swing.JOptionPane.showMessageDialog(this, SMNaming.incorrectDbConfMess, 
	                                              SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);
	    return false;
    }		    
	
    if(incorrectSiteConf)	{
	    javax.swing.JOptionPane.showMessageDialog(this, SMNaming.incorrectSiteConfMess, 
	                                              SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);
	    return false;
    }		    
	
    if(incorrectServerPort)	{
	    javax.swing.JOptionPane.showMessageDialog(this, SMNaming.incorrectServerPortMess, 
	                                              SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);
      return false;                                                
    }
    
    // Submit by e-mail is refused unless notification is also switched on.
    if(!useEmailNotificationCheckbox.isSelected() && useSubmitByEmail.isSelected()) {
    	javax.swing.JOptionPane.showMessageDialog(this, SMNaming.submitByEmailWitoutNotif, 
    	                                          SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);
    	return false;                                                                                       
    }
    
    // Decoding three bytes with the chosen name is a probe: an unknown charset name throws
    // UnsupportedEncodingException. The decoded string is not used.
    try {			
    	String test = "123";
    	new String(test.getBytes("ISO-8859-1"),
    	           encodingCombo.getSelectedItem().toString());
    }		 
    catch(UnsupportedEncodingException ex) {
	    javax.swing.JOptionPane.showMessageDialog(this, SMNaming.incorrectEncodingfMess, 
	                                              SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);
	    return false;
    }		    
        
    // Widgets are copied into srv, the log is saved, the config is written, and then db is rebuilt
    // so later database calls use the saved connection settings.
    updateServerParam();
    log.saveLog();
    srv.updateConfig();
    
	db = new GeneralDatabase(srv);	
	fieldsChanged = false;
    return true;		  
  }//saveChanges
  //-----------------------------------------------------------------------------
	private final void tringToClose()	{
		// YES saves and stays open if the save fails. CANCEL aborts. NO, or closing the dialog
		// (CLOSED_OPTION, which falls to default), exits without saving.
		if(fieldsChanged)	{
			switch(javax.swing.JOptionPane.showConfirmDialog(this, SMNaming.confNotSavedExitMess, 
			                                                 SMNaming.toolsName, javax.swing.JOptionPane.YES_NO_CANCEL_OPTION))	{
				case javax.swing.JOptionPane.YES_OPTION:
					if(!saveChanges()) return;
					break;				
				
				case javax.swing.JOptionPane.CANCEL_OPTION: return;
				default: break;		
			}
		}
		// A running server blocks the exit until the user agrees to destroy it. Declining leaves
		// both the frame and the process running.
		if(serverProcess != null)	{
			if(javax.swing.JOptionPane.showConfirmDialog(this, SMNaming.serverNotStoped, SMNaming.toolsName, javax.swing.JOptionPane.YES_NO_OPTION)
			== javax.swing.JOptionPane.YES_OPTION)	{
				serverProcess.destroy();
				serverProcess = null;
				exportDataButton.setEnabled(true);
				upgradeDatabase.setEnabled(true);
				createDatabase.setEnabled(true);		
			}
			else	return;
		}
		setVisible(false);
		dispose();
		// System.exit ends the JVM, and with it any reader or polling threads still running.
		System.exit(0);
	}//tringToClose
	
	/**
	 * Recomputes every incorrect* flag from the current field texts and enables or disables the
	 * test buttons; it also marks the form changed. It runs on every keystroke through
	 * ChangeTextFieldsListener and after some checkbox changes.
	 */
	private final void anyFieldsChanged()	{
    fieldsChanged = true;
		boolean  fieldIsEmpty = false;
		int count = 0;		
	  if(smtpHost.getText().equals("")) fieldIsEmpty = true;
	  if(transportProtocol.getText().equals("")) fieldIsEmpty = true;
	  // count becomes 1 only when the sender address is the sole empty SMTP field. Example: host
	  // "smtp", protocol "smtp", sender "" gives count 1. The SMTP flag is set, so saving is
	  // refused while notification is on, but the test button is left as it is, because a
	  // connection test does not need a sender.
	  if(mailFrom.getText().equals("")) {
	    if(!fieldIsEmpty) count = 1;
	    fieldIsEmpty = true;
	  }	

    if(fieldIsEmpty) {
      incorrectSmtpConf = true;
      if(count == 0) testSmtp.setEnabled(false);		
    }
    else {
      incorrectSmtpConf = false;
      if(useEmailNotificationCheckbox.isSelected()) testSmtp.setEnabled(true);
    }
	  
	  fieldIsEmpty = false;
    if(uploadDirectory.getText().equals("")) fieldIsEmpty = true;
    
    if(fieldIsEmpty) incorrectUploadConf = true;
	  else incorrectUploadConf = false;
	  
	  fieldIsEmpty = false;
    if(indexDirectory.getText().equals("")) fieldIsEmpty = true;
    
    if(fieldIsEmpty) incorrectIndexConf = true;
	  else incorrectIndexConf = false;
	  
	  fieldIsEmpty = false;
	  if(storeHost.getText().equals("")) fieldIsEmpty = true;
	  if(storeProtocol.getText().equals("")) fieldIsEmpty = true;
	  if(storeLogin.getText().equals("")) fieldIsEmpty = true;
	  if(new String(storePassword.getPassword()).equals("")) fieldIsEmpty = true;		  
	  
    // All four store fields, the password included, must be non-empty. The test button is
    // re-enabled only while submit by e-mail is checked.
    if(fieldIsEmpty) {
      incorrectStoreConf = true;
      testStore.setEnabled(false);
    }
    else {
      incorrectStoreConf = false;
      if(useSubmitByEmail.isSelected()) testStore.setEnabled(true);
    }
	  
	  // A forward address is required only while the forward radio button is selected; whitespace
	  // alone counts as empty.
	  if(forwardEmails.isSelected() && (forwardAddress.getText() == null || forwardAddress
	  .getText().trim().equals("")))	incorrectFwdEmail = true;
	  else incorrectFwdEmail = false;
	  
	  fieldIsEmpty = false;
    if(databaseUrl.getText().equals("")) fieldIsEmpty = true;	  
    if(databaseLogin.getText().equals("")) fieldIsEmpty = true;
    
    // Only the URL and login are required for the database; the test button follows this check
    // whatever the other tabs hold.
    if(fieldIsEmpty) {
      incorrectDbConf = true;
      testConnection.setEnabled(false);
    }
    else {
      incorrectDbConf = false;
      testConnection.setEnabled(true);
    }
	  
	  fieldIsEmpty = false;
	  if(hostName.getText().equals("")) fieldIsEmpty = true;
			
    if(fieldIsEmpty) incorrectSiteConf = true;
	  else incorrectSiteConf = false;
								
	  // Only a parse failure, or an empty or blank text, flags the port; no range is checked.
	  // "8080 " with a trailing space fails, because parseInt does not trim, while "0" or "70000"
	  // pass.
	  try {
	    if(serverPort.getText() == null || serverPort.getText().trim().equals("")) 
	      incorrectServerPort = true;
	    else {
	      Integer.parseInt(serverPort.getText());
	      incorrectServerPort = false;				
	    }
	  }
	  catch(Exception ex) {
	    ex.printStackTrace();
	    incorrectServerPort = true;
	  }
					
	}//anyFieldsChanged
	
  /**
   * Replaces the table with the named actions of the given component; the constructor calls it
   * with the console before createMenuBar looks actions up.
   */
  private final void createActionTable(JTextComponent textComponent)	{
    actions = new Hashtable();
    Action [] actionsArray = textComponent.getActions();
    Action action;
    for(int i = 0; i < actionsArray.length; i++)	{
	    action = actionsArray[i];
	    actions.put(action.getValue(Action.NAME), action);
    }
  }	
  //-----------------------------------------------------------------------------
  private final Action getActionByName(String name)	{
    // Returns null when no action has that name.
    return (Action) (actions.get(name));
  }
	
	/**
	 * Returns true when the HTTP and HTTPS ports are equal, when something on localhost accepts a
	 * connection on either port, or when a security manager refuses the connect. Each probe is
	 * closed at once. A refused connection on both ports gives an IOException and false. So does
	 * a non-numeric port, through NumberFormatException in the last catch.
	 */
	public boolean isPortAlreadyUsed()	{
	  try	{
	  	
	  	if( srv.getHTTPPort().equals(srv.getHTTPSPort())) return true;
	  	
	  	try	{
	  	  new java.net.Socket("localhost", Integer.parseInt(srv.getHTTPPort())).close();
	  	  return true;
	  	}
	  	catch(IOException ex)	{ }
	  	new java.net.Socket("localhost", Integer.parseInt(srv.getHTTPSPort())).close();
	  	
      return true;
	  }
	  catch(UnknownHostException ex)	{
	    ex.printStackTrace();
	    return false;
	  }
	  catch(IOException ex)	{
	    ex.printStackTrace();
	  	return false;
	  }
	  catch(SecurityException ex)	{
	    ex.printStackTrace();
	  	return true;
	  }
	  catch(Exception ex)	{
	    ex.printStackTrace();
	    return false;
	  }
	}//isPortAlreadyUsed
	
	/**
	 * Integer division centres the window. A 700-pixel-wide window on a 1280-pixel screen gets x =
	 * (1280 - 700) / 2 = 290; a window larger than the screen gets a negative coordinate.
	 */
	public static void centre(Window w) { 

	  Dimension us = w.getSize(), them = Toolkit
	  .getDefaultToolkit().getScreenSize();

	  int newX = (them.width - us.width) / 2; 

	  int newY = (them.height - us.height) / 2; 

	  w.setLocation(newX, newY); 
	}//centre
	
	/**
	 * Removes every occurrence of the symbol. Example: "a-b-c" with '-' gives "a" with rest "b-c",
	 * then "ab" with rest "c", and returns "abc". A trailing symbol, as in "ab-", leaves rest ""
	 * and returns "ab".
	 */
	public static String removeSymbol(String initialStr, char symbol)	{
		String resultStr = "";
		int symIndex;
		while((symIndex = initialStr.indexOf(symbol)) != -1)	{
		  	resultStr += initialStr.substring(0, symIndex);
				if((symIndex + 1) < initialStr.length()) 
		  	 initialStr = initialStr.substring(symIndex + 1);
		else	initialStr = "";
 		}//while
 		return resultStr + initialStr;
	}//removeSymbol
	
	final JLabel getLabel(final String labelName) {
    return new JLabel(labelName);
  }//getLabel
	
	/**
	 * Creates the upload directory with mkdirs when it is missing. Any failure, thrown or
	 * returned, shows the creation error and returns false before the upload and index flags are
	 * checked. The index directory is only required to be non-empty, not created.
	 */
	public boolean checkUploadParameters()	{
	  String uploadDirectoryName = uploadDirectory.getText(); 
	  boolean created = false;	  
	  
    // creates the upload directory if it does not exist
    try {
	    File uploadDir = new File(uploadDirectoryName);    
	    if(uploadDir.exists()) created = true;
	    else {
	      if(uploadDir.mkdirs()) created = true;
		    else	log.println(SMNaming.uploadDirCreationFailedMess);      
      }	    
    }
    catch (Exception ex) {
      ex.printStackTrace();
      log.println(SMNaming.uploadDirCreationFailedMess + ":");
      log.println(ex + "");
    }
    
    if(!created) {
      javax.swing.JOptionPane.showMessageDialog(this, SMNaming.uploadDirCreationFailedMess, 
                                                SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    if(incorrectUploadConf) {
      javax.swing.JOptionPane.showMessageDialog(this, SMNaming.incorrectUploadConfMess, 
                                                SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    if(incorrectIndexConf) {
      javax.swing.JOptionPane.showMessageDialog(this, SMNaming.incorrectIndexConfMess, 
                                                SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    return true;	  
	}//checkUploadParameters
	//---------------------------------------------------------
	public ImageIcon createImageIcon(String imageName, String description)	{
		// Class.getResource treats a path without a leading slash as relative to this class's
		// package, so the image is looked up on the classpath under the package folder, unlike the
		// working-directory paths used elsewhere.
		String path = "lib/images/" + imageName;
    java.net.URL imgURL = getClass().getResource(path);
    return new ImageIcon(imgURL);
 	}//createImageIcon
 	
  /**
   * The splash window is sized to the image by pack and placed so that its centre matches the
   * screen centre.
   */
  public void createSplashScreen()  {
    splashLabel = new JLabel(new ImageIcon("lib/images/Splash.jpg"));

    Dimension splashSize;
    splashScreen =
      new JWindow();

    splashScreen.getContentPane().add(splashLabel);
    splashScreen.pack();

    Dimension screenSize =
      Toolkit.getDefaultToolkit().getScreenSize();

    splashSize = splashScreen.getSize();
    splashScreen.setLocation(screenSize.width /
      2 - splashSize.width / 2,
      screenSize.height / 2 - splashSize.height / 2);

    }//createSplashScreen
    
    public void showSplashScreen()  {
      splashScreen.show();
    }//ShowSplashScreen

    /**
     * Clears the references after hiding; showSplashScreen needs createSplashScreen to run again
     * before it can be used.
     */
    public void hideSplash() {
      splashScreen.setVisible(false);
      splashScreen = null;
      splashLabel = null;
    }//hideSplash
    
    /**
     * The look and feel is set before any component is created, so the whole frame uses it; if
     * that fails, the default stays and startup continues.
     */
    public static void main(final String [] args)   {
      try   {
        UIManager.put(Options.USE_SYSTEM_FONTS_APP_KEY, 
		                                 Boolean.TRUE); 	 
        Options.setGlobalFontSizeHints(FontSizeHints.MIXED); 	 
        UIManager.setLookAndFeel("com.jgoodies.plaf.plastic.PlasticXPLookAndFeel");
      }
	  	catch (Exception e)   {
			  //We will use default L&F
	  		e.printStackTrace();
	  	}
      
    	// Error output is redirected to standard output, so stack traces and normal output share
    	// one stream.
    	System.setErr(System.out);	    
    	final ServerManager srvman = new ServerManager();
    	srvman.createSplashScreen();
    	// Both splash calls are queued on the event thread, show first and hide later, so they run
    	// in that order. The 700 ms sleep on the main thread keeps the splash up for at least that
    	// long before pack.
    	SwingUtilities.invokeLater( new Runnable()  {
    	  public final void run()  {
    	    srvman.showSplashScreen();
    		}	   
    	}
    	);	    
    	srvman.setIconImage(Icon);
    	try	{
    	   Thread.sleep(700);
    	}
    	catch (Exception e)	{}    
     
      srvman.pack();
      centre(srvman);     
	    SwingUtilities.invokeLater( new Runnable()  {
		    public final void run()  {
		      srvman.hideSplash();
			  }	   
		  }
	   );
	   srvman.setVisible(true);
	   srvman.setResizable(false);	    
  }//main
  
	/**
	 * Must run first in the constructor: it creates srv, db, useDebug and console, and sets the
	 * colours that the Logger, the tabs and the menu read.
	 */
	private final void initFields()	{
    shutdown = false;
    
    borderColor = new Color(6, 61, 113);
    borderTitleColor = new Color(3, 51, 98);
		
		srv = new JettyServer();
					
    db = new GeneralDatabase(srv);
    defaultBrowser = "";
    
    useDebug = new JCheckBox(SMNaming.debugLabel);	
    console = new JTextArea();
		
		fieldsChanged = false;
    incorrectSmtpConf = false;
    incorrectUploadConf = false;
    incorrectIndexConf = false;
		incorrectStoreConf = false;
		incorrectFwdEmail = false;
		incorrectDbConf = false;
		incorrectSiteConf = false;
		incorrectServerPort = false;			
		streamClosedCounter = 0;											
	}//initFields
  //------------------------------------------------------
  public ServerManager()	{	
	  initFields();
    
    // Assigns the shared static logger, writing to the console and reading srv and the debug
    // checkbox.
    log = new Logger(console, srv, useDebug);
    
    String jdkVersion = System.getProperty("java.specification.version");
    if(jdkVersion.startsWith("1.2") || jdkVersion.startsWith("1.3") || jdkVersion
    .startsWith("1.1") || jdkVersion.startsWith("1.1"))	jdkLower14 = true;
    else jdkLower14 = false;
    
    if(System.getProperty("os.name").toLowerCase().indexOf("win") != -1) osIsWin = true;
    else	osIsWin = false;
     
	  console.setEditable(false);
    setTitle(SMNaming.mainTitle);	    
    addWindowListener(new MainFrameWindowAdapter());
    // With DO_NOTHING_ON_CLOSE the window's close box only reaches tringToClose through
    // MainFrameWindowAdapter, so unsaved changes and a running server are checked first.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    createActionTable(console);
    // Build order matters: the tabs need initFields, the menu needs the action table, and the
    // toolbar needs the menu items it disables. updateFields needs all widgets and runs last.
    tabPane = createTabbedPane();
    
    setJMenuBar(createMenuBar());
    
    // Setup the container.
    JPanel cp = new JPanel();
    getContentPane().add(cp);
    cp.setLayout(new BorderLayout());
    
    cp.add(createToolBar(), BorderLayout.NORTH);
    cp.add(tabPane, BorderLayout.CENTER);
    cp.add(createConsolePanel(), BorderLayout.SOUTH);
    
    updateFields(false);
  }//ctor
  //----------------------------------------------------------------------
	
	//INNER CLASSES
	class ReloadListener implements ActionListener	{
		public void actionPerformed(ActionEvent e)	{
			// Reloading discards edits, so it asks first when fieldsChanged is set. It then
			// rereads srv from the config and refreshes every widget.
			if(fieldsChanged)	{
				if(javax.swing.JOptionPane.showConfirmDialog(ServerManager.this, SMNaming
				.confNotSavedReloadMess, SMNaming.toolsName, javax.swing.JOptionPane.YES_NO_OPTION)
				!= javax.swing.JOptionPane.YES_OPTION)	return;
			}		
		  srv.loadParametersFromConfig();
		  updateFields(false);
		  log.println(SMNaming.fieldsReloadedMess);
		}//actionPerformed
	}//ReloadListener
	//-----------------------------------------------------------------
	
	class SaveListener implements ActionListener	{
		public void actionPerformed(ActionEvent e)	{
		  // After a good save, srv is read back from the config and the widgets refreshed, so the
		  // form shows what was actually stored.
		  if(saveChanges())	{
			srv.loadParametersFromConfig();
			updateFields(true);
		  }
		}
	}//SaveListener
	//-----------------------------------------------------------------
	
	class StartListener implements ActionListener	{
		public void actionPerformed(ActionEvent e)	{		
      // Starting with unsaved edits requires agreeing and a successful save; otherwise nothing
      // starts.
      if(fieldsChanged)	{
        if(javax.swing.JOptionPane.showConfirmDialog(ServerManager.this, SMNaming
        .confNotSavedStartMess, SMNaming.toolsName, javax.swing.JOptionPane.YES_NO_OPTION)
        != javax.swing.JOptionPane.YES_OPTION) return;
        if(!saveChanges()) return;
      }		
				
			String strError = "";
		  
      if(!checkUploadParameters()) return;
		                                                 
	    // Try test db for connection		
      
      String result = Database.testConnection(databaseUrl.getText(),
                                              jdbcDriver.getSelectedItem().toString().trim(),
                                              databaseLogin.getText(),
                                              new String(databasePassword.getPassword()));
      
	    // A failed database test only adds a line to strError. A database that connects but is not
	    // initialised stops the start at once with its own dialog, skipping the remaining checks.
	    if(!result.equals(Database.OK_RESULT))    
	      strError += SMNaming.dbConnFaildMess + result + '\n';
	    else	{
	      
      String dbInitialized = db.isDbInitialized();
	      
      if(!dbInitialized.equals(SMNaming.dbOK))	{
		    javax.swing.JOptionPane.showMessageDialog(ServerManager.this,
		    SMNaming.dbNotInit, SMNaming.toolsName, 
		    javax.swing.JOptionPane.ERROR_MESSAGE);
		    return;
	    }//if
	  		    	  
    }//else
		    	
      // The mail and LDAP checks are gated by srv's saved switches, not the checkboxes, but they
      // test the values in the fields. Each failure appends one line to strError, so all failures
      // are shown together in one dialog.
      if(srv.isUseNotification())	{
      //Try connect to SMTP server if it is turned on
      result = MailManager.checkSmtpHost(smtpHost.getText(), transportProtocol.getText(), 
                                         smtpPort.getText(), smtpLogin.getText(), 
                                         new String(smtpPassword.getPassword()));
	    if(!result.equals(MailManager.OK_RESULT))	strError += SMNaming.smtpConnFaildMess + result + '\n';
    }	    
    	    		
    if(srv.isUseSubmitByEmail())	{
      //Try connect to e-mail servr if it is turned on
      result = MailManager.checkStoreHost(storeHost.getText(), storeProtocol.getText(), 
                                          storePort.getText(), storeLogin.getText(), 
                                          new String(storePassword.getPassword()));
			
	    if(!result.equals(MailManager.OK_RESULT))	strError += SMNaming.storeConnFaildMess + result + '\n';			
    }		    
	  	
	  //Try connect to LDAP server if it is turned on
    
    if(srv.isUseLDAP())	{
	    result = Ldap.testLdapConnection(ldapHost.getText(), ldapPort.getText(), ldapUserDN.getText(),new String(ldapUserDNPassword.getPassword()),
        ldapBaseDN.getText(), ldapLoginAttrComboBox.getSelectedItem().toString(), log);
	    if(!result.equals(SMNaming.mailConnOkResult)) strError += SMNaming.ldapConnFaildMess + result + '\n';
	  }
    
    if(srv.isUseCluster())	{
	    if(srv.getClusterName() == null || srv.getClusterName().trim().length() == 0)
	      strError += SMNaming.clusterNameFaildMess + '\n';
    }
    
    if(!strError.equals("")) javax.swing.JOptionPane.showMessageDialog(ServerManager.this,
    strError, SMNaming.toolsName, javax.swing.JOptionPane.ERROR_MESSAGE);		
	  else	{
			// A port in use only asks for confirmation; answering YES starts the server anyway.
			if(isPortAlreadyUsed())	{
			  if(javax.swing.JOptionPane.showConfirmDialog(ServerManager.this, SMNaming
			  .portAlreadyUsedFirst + srv.getServerPort() + SMNaming.portAlreadyUsedSecond,
			  SMNaming.toolsName, javax.swing.JOptionPane.YES_NO_OPTION)
			  != javax.swing.JOptionPane.YES_OPTION)	return;
			}
				
			// Start-up disables editing, saving, reloading and database work;
			// serverOutputStreamClosed or StopListener turn them back on.
			startButton.setEnabled(false);
			stopButton.setEnabled(true);
			stopMenuItem.setEnabled(true);
			startMenuItem.setEnabled(false);
			startButton.repaint();
			createDatabase.setEnabled(false);
			exportDataButton.setEnabled(false);
			upgradeDatabase.setEnabled(false);
			reloadButton.setEnabled(false);
			saveButton.setEnabled(false);
			loadMenuItem.setEnabled(false);
			saveMenuItem.setEnabled(false);
			// The three threads below read serverProcess, so it is assigned before any of them
			// starts.
			serverProcess = srv.startServer();
			
			new Thread() {
        public final void run()  {             
				  
                      
          // Copies the current fields into srv so that getHTTPSiteUrl below reflects them.
          updateServerParam();
	        
	        //Check that site is ready to use
	        String checkingUrl;
	        URLConnection conn;
	        URL url;                
	        // Polls at most 150 times, 2 seconds apart, so roughly 300 seconds, and stops early on
	        // shutdown or when serverProcess is cleared. getHeaderField(0) is the HTTP status
	        // line, and any status line without "404" counts as ready. A refused connection
	        // throws, is printed, and the loop goes on.
	        for(int i = 0; i < 150 && !shutdown &&
	          serverProcess != null; i++)  {						
							
            try  {
        			Thread.sleep(2000);						
        			checkingUrl = srv.getHTTPSiteUrl() + SMNaming.applicationLabel;
        					
        			url = new URL(checkingUrl);
			
        			conn = url.openConnection();
			
        			if(conn != null && conn.getHeaderField(0) != null && conn.getHeaderField(0).indexOf("404") == -1)  {
        			  // give an HTTPS site extra time before enabling the window
        			  if(srv.getSiteUrl().startsWith("https://")) {
                  Thread.sleep(3000);
                }        			  
        			  // Enabling Open Window is the only visible sign that the site answered; if
        			  // the poll runs out, it stays disabled.
        			  openWindowButton.setEnabled(true);
        			  openWindowMenuItem.setEnabled(true);
        			  ((java.net.HttpURLConnection) conn).disconnect();
        			  return;
        			}
        			// The answer is not read, so the connection is dropped before the next pass.
        			((java.net.HttpURLConnection) conn).disconnect();
          }
          catch(Exception ex)  {
            ex.printStackTrace();
          }										
        }
                            				
			}
		}.start();
		
		new Thread()	{
		  public final void run()	{
		    try   {
		      
      	  // Copies each line of the process's standard output into the console until the stream
      	  // ends or the run is stopped, then reports the end to serverOutputStreamClosed.
      	  BufferedReader br = new BufferedReader(
                                              new InputStreamReader(
                                                                    serverProcess.getInputStream()
                                                                   )
                                             );
	        String line = "";
          
          while(((line = br.readLine()) != null)
          && !shutdown && serverProcess != null)  {
            // The prefix is cleared before every line, so server lines appear as the server wrote
            // them.
            log.setPrefix("");
		        log.println(line);
		      }//while							
		      serverOutputStreamClosed();
		    }
		    catch(Exception ex)   {
		      ex.printStackTrace();
		      log.debug(ex + "");
		    }
		  }//run
		}.start();
		
		new Thread()	{
		  public final void run()	{
		    try	{
		      // Same loop for the error stream; both readers must finish before
		      // serverOutputStreamClosed restores the buttons.
		      BufferedReader br = new BufferedReader(
		                                             new InputStreamReader(
		                                                                   serverProcess.getErrorStream()
		                                                                  )
		                                            );
	        String line = "";
          
          while(((line = br.readLine()) != null)
          && !shutdown && serverProcess != null)  {
		        log.setPrefix("");
		        log.println(line);
		      }//while					
		      serverOutputStreamClosed();
		    }
		    catch(Exception ex)  {
		      ex.printStackTrace();
		      log.debug(ex + "");
		    }
		  }//run
		}.start();
	  }//else
	}//actionPerformed
	}//StartListener
	//-----------------------------------------------------------------
	
	class StopListener implements ActionListener	{
		public void actionPerformed(ActionEvent e)	{
			// Destroys the process and restores the stopped-server state at once. The reader
			// threads then see their streams end or serverProcess become null, and through
			// serverOutputStreamClosed the same buttons are set again.
			startButton.setEnabled(true);
			startMenuItem.setEnabled(true);			
			stopButton.setEnabled(false);
			stopMenuItem.setEnabled(false);
			if(serverProcess != null)	{
				serverProcess.destroy();
				serverProcess = null;
			}//if
			
			exportDataButton.setEnabled(true);
			upgradeDatabase.setEnabled(true);
			createDatabase.setEnabled(true);
			reloadButton.setEnabled(true);
			saveButton.setEnabled(true);
			loadMenuItem.setEnabled(true);
			saveMenuItem.setEnabled(true);
			
			openWindowButton.setEnabled(false);
			openWindowMenuItem.setEnabled(false);
			log.println(SMNaming.shutdownCompleteMess);			
		}
	}//StopListener
	//-------------------------------------------------------------------------------
	
	class OpenWindowListener implements ActionListener	{
	  /**
	   * The dialog widgets are fields of each listener instance; toolbar and menu have separate
	   * instances, but both share defaultBrowser in the frame.
	   */
	  JDialog chooseBrowserDialog;
    JButton okButton;
    JButton cancelButton;
    JButton chooseBrowserButton;
    JTextField browserField;		
		public void actionPerformed(ActionEvent e)	{
			// On Windows the site URL is handed to explorer and the method returns. If exec
			// throws, it falls through to the browser dialog, as on every other system.
			if(System.getProperty("os.name").toLowerCase().indexOf("win") != -1 ) {
			  try	{
          Runtime.getRuntime().exec(new String[]{"explorer",
          srv.getSiteUrl() + SMNaming.applicationLabel});
          return;
        }
        catch(Exception ex)	{
        	ex.printStackTrace();
        }//catch
      }
		  
	    
      // The dialog is not modal, so the main frame stays usable while it is open.
      chooseBrowserDialog = new JDialog(ServerManager.this,
                                        SMNaming.toolsName, 
                                        false);
	    final Container contentPane =
        chooseBrowserDialog.getContentPane();
	    
      JPanel buttonPanel = new JPanel();
	    
      okButton = new JButton(SMNaming.chooseBrowserOkButton);	    	    
	    
      okButton.addActionListener(new ActionListener()  {
        public final void actionPerformed(ActionEvent event)  {
          String currentBrowser = browserField.getText();
          
          // An empty browser path does nothing and keeps the dialog open. A launch that throws is
          // logged and also leaves the dialog open so the path can be corrected.
          if(!currentBrowser.equals(""))  {            
            defaultBrowser = currentBrowser;              
            try  {								        
              Runtime.getRuntime()
              .exec(new String[]{currentBrowser,
              srv.getSiteUrl() + SMNaming.applicationLabel});
              chooseBrowserDialog.setVisible(false);
              chooseBrowserDialog.dispose();
            }
            catch(Exception ex)  {
              ex.printStackTrace();
              log.debug(ex + "");
            }
        	}//if         
        }//actionPerformed             
      }//ActionListener
    );
    
    cancelButton = new JButton(SMNaming.chooseBrowserCancelButton);    
    
    cancelButton.addActionListener(new ActionListener()  {
      public final void actionPerformed(ActionEvent event)  {      
        chooseBrowserDialog.setVisible(false);
        chooseBrowserDialog.dispose();      
    	}
    }
    );
    
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPanel.add(okButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPanel.add(cancelButton);
    
    
    JPanel textPanel = new JPanel();
    
    textPanel.setLayout(new FlowLayout());
    
    textPanel.add(getLabel(SMNaming.browserLabel));
    
    browserField = new JTextField(12);
    textPanel.add(browserField);
    browserField.setText(defaultBrowser);
    
    chooseBrowserButton = new JButton(SMNaming.chooseBrowserButton);
    
    chooseBrowserButton.addActionListener(new ActionListener()  {
      public final void actionPerformed(ActionEvent event)  {
        JFileChooser chooser = new JFileChooser();
        if(chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
          browserField.setText(chooser.getSelectedFile().getAbsolutePath());
      }
    }
    );
    
    textPanel.add(chooseBrowserButton);
    
    JPanel mainPanel = new JPanel();
    
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setBorder(BorderFactory
    .createEmptyBorder(5, 5, 5, 5));
    mainPanel.add(textPanel, BorderLayout.NORTH);
    mainPanel.add(buttonPanel, BorderLayout.CENTER);
    
    contentPane.add(mainPanel);
    
    chooseBrowserDialog.pack();
    chooseBrowserDialog.setLocationRelativeTo(ServerManager.this);
    chooseBrowserDialog.setVisible(true);					
	  }
	}//OpenWindowListener
	//-----------------------------------------------------------------
	class ChangeTextFieldsListener implements DocumentListener	{
	  /**
	   * All three document events revalidate, so each insert, removal or attribute change in any
	   * field re-runs anyFieldsChanged.
	   */
	  public void changedUpdate(DocumentEvent e)	{
	    anyFieldsChanged();
	  }
	  public void insertUpdate(DocumentEvent e)	{
	    anyFieldsChanged();
	  }
	  public void removeUpdate(DocumentEvent e)	{
	    anyFieldsChanged();
	  }	
	}//ChangeTextFieldsListener
	//-----------------------------------------------------------------
	class UseClusterCheckboxListener implements ActionListener	{
		public void actionPerformed(ActionEvent e)	{
		  // Enabling also revalidates the form; disabling only greys the field. Both paths mark
		  // the form changed.
		  if(((JCheckBox) e.getSource()).isSelected())	{
		    clusterName.enable();
		    clusterName.repaint();
		    anyFieldsChanged();
		  }
		  else	{
		    clusterName.disable();
		    clusterName.repaint();
			}			
		  fieldsChanged = true;
		}
	}//UseClusterCheckboxListener
	//-----------------------------------------------------------------
	class UseSoapCheckboxListener implements ActionListener	{
	  public void actionPerformed(ActionEvent e)	{
		  fieldsChanged = true;
	  }
	}
	//-----------------------------------------------------------------
	class UseDebugModeCheckboxListener implements ActionListener	{
		public void actionPerformed(ActionEvent e)	{
		  fieldsChanged = true;
		}
	}//UseDebugModeCheckboxListener
	//-----------------------------------------------------------------
	class TestConnectionListener implements ActionListener	{
		public void actionPerformed(ActionEvent e)	{
		  testDbConnection();
		}
	}//TestConnectionListener
	//-----------------------------------------------------------------
	class UseEmailNotificationCheckboxListener implements ActionListener	{
		/**
		 * Toggles the SMTP fields and test button as a block. When enabling, testSmtp is turned on
		 * first and anyFieldsChanged then turns it off again if the host or protocol is empty, so
		 * that order must be kept.
		 */
		public void actionPerformed(ActionEvent ev)	{
		  if(!((JCheckBox) ev.getSource()).isSelected())	{
		  	smtpHost.disable();
		  	smtpHost.repaint();
		  	smtpPort.disable();
		  	smtpPort.repaint();
		  	mailFrom.disable();
		  	mailFrom.repaint();
		  	transportProtocol.disable();
		  	transportProtocol.repaint();
		  	smtpLogin.disable();
		  	smtpLogin.repaint();
		  	smtpPassword.setForeground(smtpPassword.getDisabledTextColor());
		  	smtpPassword.disable();
		  	smtpPassword.repaint();		  	
		  	testSmtp.setEnabled(false);
		  	testSmtp.repaint();		  	
		  }
		  else	{		  	
		  	smtpHost.enable();
		  	smtpHost.repaint();
		  	smtpPort.enable();
		  	smtpPort.repaint();
		  	mailFrom.enable();
		  	mailFrom.repaint();
		  	transportProtocol.enable();
		  	transportProtocol.repaint();
		  	smtpLogin.enable();
		  	smtpLogin.repaint();	
		  	smtpPassword.setForeground(smtpHost.getForeground());  
		  	smtpPassword.enable();
		  	smtpPassword.repaint();	 
		  	testSmtp.setEnabled(true);
	      anyFieldsChanged();	  				    
		  }
		  fieldsChanged = true;
		}
	}//UseEmailNotificationCheckboxListener
	//-----------------------------------------------------------------
	class TestSmtpListener implements ActionListener	{
		public void actionPerformed(ActionEvent ev)	{
		  // Tests the values in the fields, saved or not, and shows the returned message as
		  // information when it equals MailManager.OK_RESULT, otherwise as an error.
		  String result = MailManager.checkSmtpHost(smtpHost.getText(),
		  transportProtocol.getText(), smtpPort.getText(),
		  smtpLogin.getText(), new String(smtpPassword.getPassword()));
		  boolean connIsPositive = result.equals(MailManager.OK_RESULT) ? true : false;
		  javax.swing.JOptionPane.showMessageDialog(ServerManager.this,
		                                            result, SMNaming.toolsName, connIsPositive ? 
		                                            javax.swing.JOptionPane.INFORMATION_MESSAGE : 
		                                            javax.swing.JOptionPane.ERROR_MESSAGE);	  
		}
	}//TestSmtpListener
	//-----------------------------------------------------------------
	class UseSubmitByEmailCheckboxListener implements ActionListener	{
		/**
		 * Enabling restores the store fields and the radio buttons, but forwardAddress only when
		 * forward is selected. anyFieldsChanged then decides whether the test button may stay on.
		 */
		public void actionPerformed(ActionEvent ev)	{
		  if(((JCheckBox) ev.getSource()).isSelected())	{		  	
		  	storeHost.enable();
		  	storeHost.repaint();
		  	storePort.enable();
		  	storePort.repaint();
		  	storeProtocol.enable();
		  	storeProtocol.repaint();
		  	storeLogin.enable();
		  	storeLogin.repaint();		  	
		  	storePassword.setForeground(storeHost.getForeground());
		  	storePassword.enable();
		  	storePassword.repaint();	
		  	deleteEmails.setEnabled(true);
		  	deleteEmails.repaint();
		  	forwardEmails.setEnabled(true);
		  	forwardEmails.repaint();
		  	if(forwardEmails.isSelected())	{
		  		forwardAddress.enable();
		  		forwardAddress.repaint();
		  	}
		  	testStore.setEnabled(true);
	      anyFieldsChanged();		  			 			
		  }
		  else	{		  	
		  	storeHost.disable();
		  	storeHost.repaint();
		  	storePort.disable();
		  	storePort.repaint();
		  	storeProtocol.disable();
		  	storeProtocol.repaint();
		  	storeLogin.disable();
		  	storeLogin.repaint();
		  	storePassword.setForeground(storePassword.getDisabledTextColor());
		  	storePassword.disable();
		  	storePassword.repaint();
		  	deleteEmails.setEnabled(false);
		  	deleteEmails.repaint();
		  	forwardEmails.setEnabled(false);
		  	forwardEmails.repaint();	
		  	forwardAddress.disable();			
		  	forwardAddress.repaint();
		  	testStore.setEnabled(false);
		  	testStore.repaint();	  
		  }	
		  fieldsChanged = true;  			
		}
	}//UseSubmitByEmailCheckboxListener
	//---------------------------------------------------------
	class DeleteEmailsRadiobuttonListener implements ActionListener	{
		/**
		 * The group allows a single choice: a selected delete button disables the forward address.
		 * The form is revalidated because incorrectFwdEmail depends on which radio button is
		 * selected.
		 */
		public void actionPerformed(ActionEvent ev)	{
		  if(!((JRadioButton) ev.getSource()).isSelected())	{
		  	forwardAddress.enable();
		  	forwardAddress.repaint();	
	      anyFieldsChanged();	     	
		  }
		  else	{
		  	forwardAddress.disable();			
		  	forwardAddress.repaint();	
	      anyFieldsChanged();		  				
		  }
		  fieldsChanged = true;
		}
	}//DeleteEmailsRadiobuttonListener
	//---------------------------------------------------------
	class ForwardEmailsRadiobuttonListener implements ActionListener	{
		/**
		 * Mirror of the delete handler: a selected forward button enables the address field, and
		 * the address check in anyFieldsChanged then applies.
		 */
		public void actionPerformed(ActionEvent ev)	{
		  if(!((JRadioButton) ev.getSource()).isSelected())	{
		  	forwardAddress.disable();			
		  	forwardAddress.repaint();	
	      anyFieldsChanged();		  				
		  }
		  else	{
		  	forwardAddress.enable();
		  	forwardAddress.repaint();	
	      anyFieldsChanged();	     	
		  }
		  fieldsChanged = true;
		}
	}//ForwardEmailsRadiobuttonListener
	//------------------------------------------------------
	class TestStoreListener implements ActionListener	{
		public void actionPerformed(ActionEvent ev)	{
		  String result = MailManager.checkStoreHost(storeHost.getText(),
		  storeProtocol.getText(), storePort.getText(),
		  storeLogin.getText(), new String(storePassword.getPassword()));
		  boolean connIsPositive = result.equals(MailManager.OK_RESULT) ? true : false;
		  javax.swing.JOptionPane.showMessageDialog(ServerManager.this,
		  result, SMNaming.toolsName, connIsPositive ? 
		  javax.swing.JOptionPane.INFORMATION_MESSAGE :
		  javax.swing.JOptionPane.ERROR_MESSAGE);					
		}
	}//TestStoreListener
	//------------------------------------------------------
	class ChooseFileListener implements ActionListener	{
		public void actionPerformed(ActionEvent ev)	{
      // The chooser opens in the configured SQL directory. The XML filter becomes the active one,
      // while the accept-all filter stays in the list.
      JFileChooser chooser = new JFileChooser(srv.getSqlFilesDirectory());
      MyFileFilter filter = new MyFileFilter();
      filter.addType("xml");
      filter.setDescription("XML files");
      chooser.addChoosableFileFilter(filter);
      if(chooser.showOpenDialog(null) == JFileChooser
      .APPROVE_OPTION)	createDatabaseFile.setText(chooser.getSelectedFile()
      .getAbsolutePath());
		}
	}//ChooseFileListener
	//------------------------------------------------------
	class CreateDBListener implements ActionListener	{
    final ServerManager manager = ServerManager.this;
    JButton close;
	  JButton detail;
	  JButton stopDbInit;
	  JButton closeDetail;
		JDialog detailsDialog;
		JPanel dialogPanel;
		ArrayList executeResults;
		ArrayList queries;
		JTable table;
		JTextArea viewQuery;
		JScrollPane sp;
		int currentSel;
		
		private final void init()	{
		  currentSel = 0;			
		}
		
		CreateDBListener() {
		  init();
		}
		/**
		 * Create and upgrade share this handler; isUpgrade is true only for the upgrade button.
		 * The initialisation check runs here on the event thread with the current field values,
		 * and its result is handed to DbCreationThread, which does the work off the event thread.
		 */
		public void actionPerformed(ActionEvent ev)	{
			
			boolean isUpgrade = ev.getSource().equals(upgradeDatabase);
			String isDbInit = db.isDbInitialized(databaseUrl.getText(),
			jdbcDriver.getSelectedItem().toString().trim(),
			databaseLogin.getText(),
			new String(databasePassword.getPassword()));
			
	    new DbCreationThread(this, isUpgrade, isDbInit).start();
		}//actionPerformed
	}//CreateDBListener
	//------------------------------------------------------
	class ChooseExportFileListener implements ActionListener	{
		public void actionPerformed(ActionEvent ev)	{
      // Uses an open dialog to pick the export target, so an existing file can be chosen; the path
      // is only stored in the text field.
      JFileChooser chooser = new JFileChooser(srv.getSqlFilesDirectory());
      if(chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)	{
        exportDatabaseFile.setText(chooser.getSelectedFile().getAbsolutePath());      									
      }				
		}
	}//ChooseExportFileListener
	//------------------------------------------------------
	class ExportDataListener implements ActionListener	{
		private JButton stopButton;
		private JPanel dialogPanel;
		private JLabel tableLabel;
		
		private final void init()	{
		  tableLabel = new JLabel();
		}
		
		ExportDataListener()	{
		  init();
		}
		
		/**
		 * The whole export runs on a new thread so the event thread can still handle the Stop
		 * button. An empty path returns before any button is disabled.
		 */
		public void actionPerformed(ActionEvent ev)	{		  
			new Thread()
	    {
	    	public final void run()
		    {
	        String filePath = exportDatabaseFile.getText();
	        if(filePath == null || filePath.length() <= 0) return;
	        
	        // The three database buttons are re-enabled only when the user closes the dialog or
	        // presses Stop/Close, not when the export ends by itself.
	        exportDataButton.setEnabled(false);
	        upgradeDatabase.setEnabled(false);
	        createDatabase.setEnabled(false);
	        
	        File sqlFile = new File(filePath);
	        
		      // Stop  button
		      stopButton = new JButton(SMNaming.dbCreationStopButton);
		      stopButton.setIcon(new ImageIcon("lib/images/stop16x16.gif"));
		      
		      //JPanel
		      dialogPanel = new JPanel();
		      
		      createDbDialog = new JDialog(ServerManager.this,
		                                   SMNaming.exportProgress,//title
		                                   false);
		      createDbDialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		      createDbDialog.addWindowListener(
		        new WindowAdapter()
		        {
		          // Closing the window behaves like Stop: it requests that the export stop,
		          // removes the dialog and re-enables the database buttons.
		          public final void windowClosing(WindowEvent e)
		          {
		            db.setStopExportExecuting(true);
		            createDbDialog.setVisible(false);
		            createDbDialog.dispose();
		                            
		            exportDataButton.setEnabled(true);
		            upgradeDatabase.setEnabled(true);
		            createDatabase.setEnabled(true);
		          }
		        }//WindowAdapter()
		      );
		      
		      final Container contentPane = createDbDialog.getContentPane();
		        
		        JPanel buttonPanel;
		        
		        buttonPanel = new JPanel();
		        
		        stopButton.addActionListener(
		         new ActionListener()  {
		           public final void actionPerformed(ActionEvent e)  {
		             db.setStopExportExecuting(true);
		             createDbDialog.setVisible(false);
		             createDbDialog.dispose();
		                            
		             exportDataButton.setEnabled(true);
		             upgradeDatabase.setEnabled(true);
		             createDatabase.setEnabled(true);
		           }
		         }//ActionListener                             
		        );
		        
		        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		        buttonPanel.add(stopButton);
		        stopButton.setEnabled(true);
		        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		        
		        dialogPanel.setLayout(new BorderLayout());
		        
		        dialogPanel.setBorder(BorderFactory
		        .createEmptyBorder(5, 5, 5, 5));
		        
            JPanel mainPanel = new JPanel();
		          mainPanel.setLayout(new BorderLayout());
		          mainPanel.add(tableLabel);
		          
		          dialogPanel.add(mainPanel, BorderLayout.CENTER);
		          dialogPanel.add(buttonPanel, BorderLayout.SOUTH);
		          
		          contentPane.add(dialogPanel);
		          createDbDialog.setSize(200, 100);
		          createDbDialog.setLocationRelativeTo(ServerManager.this);
		          // Cleared before Stop can be pressed, so a stop of an earlier export does not
		          // cancel this one and a stop of this one is not lost.
		          db.setStopExportExecuting(false);
		          createDbDialog.setVisible(true);
		          		    
		          
              // Blocks this thread until the export ends or stops; tableLabel is passed in so
              // progress can be shown in the dialog, and the returned text replaces it afterwards.
              String exportResult = db.exportData(tableLabel, filePath, 
                                                   databaseUrl.getText(),
		    			                                   jdbcDriver.getSelectedItem().toString().trim(),
		    			                                   databaseLogin.getText(),
		    			                                   new String(databasePassword.getPassword()),
		    			                                   (String) encodingCombo.getSelectedItem()
		    			                                   );
		                                                                        
		          // The same button becomes Close after the export; its listener still sets the
		          // stop flag, which the next export clears before its dialog appears.
		          stopButton.setText(SMNaming.dbCreationCloseButton);
		          stopButton.setIcon(new ImageIcon("lib/images/close16x16.gif"));
		          stopButton.repaint();
		          tableLabel.setText(exportResult);
              tableLabel.repaint();                       
	    }//run()
	    }//Thread()       
	    .start();		  
		}//actionPerformed
	}//ExportDataListener
	//--------------------------------------------------------------
	class UseLDAPCheckboxListener implements ActionListener	{
	  public void actionPerformed(ActionEvent e)	{
	    // Toggles every LDAP control as a block. Only enabling re-runs anyFieldsChanged; both
	    // paths mark the form changed.
	    if(!((JCheckBox) e.getSource()).isSelected())	{
	  	  ldapHost.disable();	
	  	  ldapHost.repaint();	
	  	  ldapPort.disable();	
	  	  ldapPort.repaint();	
	  	  testLDAP.setEnabled(false);	
	  	  testLDAP.repaint();
	  	  selectLdapParamsComboBox.setEnabled(false);
	  	  selectLdapParamsComboBox.repaint();	
	  	  ldapLoginAttrComboBox.setEnabled(false);
	  	  ldapLoginAttrComboBox.repaint();
	  	  ldapBaseDN.disable();
	  	  ldapBaseDN.repaint();
	  	  ldapUserDN.disable();
	  	  ldapUserDN.repaint();
	  	  ldapUserDNPassword.disable();
	  	  ldapUserDNPassword.repaint();		  	
		  }
	    else	{
	      ldapHost.enable();	
	  	  ldapHost.repaint();	
	  	  ldapPort.enable();	
	  	  ldapPort.repaint();	
	  	  testLDAP.setEnabled(true);	  	  
	  	  selectLdapParamsComboBox.setEnabled(true);	  	  
	  	  ldapLoginAttrComboBox.setEnabled(true);	  	  
	  	  ldapBaseDN.enable();
	  	  ldapBaseDN.repaint();
	  	  ldapUserDN.enable();
	  	  ldapUserDN.repaint();
	  	  ldapUserDNPassword.enable();
	  	  ldapUserDNPassword.repaint();
	      anyFieldsChanged();     				
		  }
	    fieldsChanged = true;
		}
	}//UseLDAPCheckboxListener
	//-----------------------------------------------------------------	
	class TestLDAPListener implements ActionListener	{
	  public void actionPerformed(ActionEvent ev)	{
	    // Tests with the current field values, passing the shared logger, and picks the dialog
	    // type by comparing the result with MailManager.OK_RESULT.
	    String result = Ldap.testLdapConnection(ldapHost.getText(), ldapPort.getText(), ldapUserDN.getText(),new String(ldapUserDNPassword.getPassword()),
        ldapBaseDN.getText(), ldapLoginAttrComboBox.getSelectedItem().toString(), log);
	    boolean connIsPositive = result.equals(MailManager.OK_RESULT) ? true : false;
	    javax.swing.JOptionPane.showMessageDialog(ServerManager.this,
	                                              result, SMNaming.toolsName, connIsPositive ? 
	                                              javax.swing.JOptionPane.INFORMATION_MESSAGE : 
	                                              javax.swing.JOptionPane.ERROR_MESSAGE);	  
	  }
	}//TestLDAPListener
	//-----------------------------------------------------------------
	class ChangeDbParmetersListener implements ChangeListener	{
	  public void stateChanged(ChangeEvent e)	{
	    // On every switch to the database management tab a new connection is tried with the
	    // current field values, and closed again. Failure disables create, export and upgrade.
	    // Success enables them only while no server process is running.
	    if(tabPane.getSelectedIndex() == INIT_DB_IND)	{
        java.sql.Connection con;
        // Needs a selected driver in jdbcDriver, which updateFields always provides; the attempt
        // runs on the event thread during the tab switch.
        if((con = db.getConnection(databaseUrl.getText(),
        jdbcDriver.getSelectedItem().toString().trim(),
        databaseLogin.getText(),
        new String(databasePassword.getPassword()))) == null)  {
	        createDatabase.setEnabled(false);
	        exportDataButton.setEnabled(false);
	        upgradeDatabase.setEnabled(false);
		    	log.setPrefix("");
		      log.println(SMNaming.dbConnFailedMess);
	      }
	      else if(serverProcess == null)	{
		      createDatabase.setEnabled(true);
		      exportDataButton.setEnabled(true);
		      upgradeDatabase.setEnabled(true);
	      }
	      // The probe connection is always closed, and a failure to close is ignored, since only
	      // the success of opening it matters.
	      if(con != null) try { con.close(); } catch(java.sql.SQLException ex) { }
	    }//if 
	  }//stateChanged
	}//ChangeDbParmetersListener
	//-----------------------------------------------------------------
	class SaveLogListener implements ActionListener	{
		public void actionPerformed(ActionEvent ev)	{
		  // The console text is written in the platform's default charset, because
		  // OutputStreamWriter is created without one; an existing file is overwritten.
		  JFileChooser chooser = new JFileChooser();
		  if(chooser.showDialog(null, SMNaming.saveLogFileChooserType) == JFileChooser.APPROVE_OPTION)
		    try	{
		    	java.io.PrintWriter pw = new java.io.PrintWriter(new
		    	java.io.OutputStreamWriter(new java.io.FileOutputStream(chooser.getSelectedFile().getAbsolutePath())));			
		    	pw.print(console.getText());
		    	pw.close();
 		    }
 		    catch(java.io.IOException ex)	{
 		      log.println(SMNaming.uploadDirCreationFailedMess);
 		      log.println(ex + "");
 		    }
		}
	}//SaveLogListener
	//-----------------------------------------------------------------
	class AboutListener implements ActionListener	{
		public void actionPerformed(ActionEvent ev)	{
		  javax.swing.JOptionPane.showMessageDialog(ServerManager.this,
		  SMNaming.aboutMess,
		  SMNaming.aboutDialogTitle,
		  javax.swing.JOptionPane.PLAIN_MESSAGE);			
		}
	}//AboutListener
	//-----------------------------------------------------------------
	class MainFrameWindowAdapter extends WindowAdapter	{
		public void windowClosing(WindowEvent ev)	{
		  // Routes the window's close box through the same save and running-server checks as the
		  // Exit menu item.
		  tringToClose();
		}
	}//MainFrameWindowAdapter
	//-----------------------------------------------------------------		
}
