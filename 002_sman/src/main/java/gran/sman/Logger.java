/*
 * Writes log text to a Swing text area and scrolls it to the end after each write. println puts
 * the current prefix before the text, and print adds text as it is. debug writes only when the JVM
 * was started with the system property debug set to yes. saveLog sets its own prefix and lists the
 * Server's settings with each password masked; that prefix stays in force until setPrefix is
 * called again. useDebug reports the checkbox state, which is separate from the property-based
 * debug flag.
 */
package gran.sman;

import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;

public class Logger {

    private boolean debug;
    private Server srv;
    
    private String prefix;

    JTextArea out;

    JCheckBox useDebug;

    public boolean useDebug(){
        return useDebug.isSelected();
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public void println(String what){
        // With prefix P a line becomes 'P | text'; an empty prefix leaves the text unchanged.
        if(!prefix.equals ("")) out.append(prefix+" | "+what+'\n');
        else out.append(what+'\n');
        // The rectangle lies far below any normal text, so asking to show it scrolls the area to
        // its last line.
        out.scrollRectToVisible(new Rectangle(0,999990,40,999991));
    }

    public static String toPasswd(String passwd){
	    // Writes one asterisk per character, so 'abc' logs as ***, which hides the value but not
	    // its length.
	    int passwd_length = passwd.length();
	    String passwd_text="";
	    for (;passwd_length!=0;passwd_length--)
	    {
	        passwd_text= passwd_text+'*';
    	}
	    return passwd_text;
    }

    public void print(String what){
        out.append(what);
        out.scrollRectToVisible(new Rectangle(0,999990,40,999991));
    }

    public void debug(String what){
        if(debug){
            out.append(what+'\n');
            out.scrollRectToVisible(new Rectangle(0,999990,40,999991));
        }
    }

    public void saveLog(){
        // The prefix set here stays after saveLog returns and marks later println lines until
        // someone resets it.
        setPrefix (SMNaming.saveLogPrefix);
        println(SMNaming.saveLogSiteUrl+srv.getSiteUrl());
        println(SMNaming.saveLogUploadDir+srv.getUploadDirectory());
        println(SMNaming.saveLogClusterName+srv.getClusterName());
        println(SMNaming.saveLogDebug+(srv.isUseDebug()?"yes" :"no"));
        println(SMNaming.saveEnc+srv.getEncoding());
        println(SMNaming.saveLogSendMail+(srv.isUseNotification()?"yes" :"no"));
        println(SMNaming.saveLogFormMailNotification+(srv.isUseSubmitByEmail()?"yes" :"no"));
        println(SMNaming.saveLogJettyPort+srv.getServerPort());
        println(SMNaming.saveLogDbUrl+srv.getDatabaseUrl());
        println(SMNaming.saveLogDbDriver+srv.getDatabaseDriver());
        println(SMNaming.saveLogDbUser+srv.getDatabaseLogin());
        println(SMNaming.saveLogDbPasswd+toPasswd(srv.getDatabasePassword()));
        // SMTP settings are listed only when notification is on, and mail store settings only when
        // submitting by e-mail is on.
        if (srv.isUseNotification()) {
            println(SMNaming.saveLogSmtpHost+srv.getSmtpHost());
            println(SMNaming.saveLogMailFrom+srv.getMailFrom());
            println(SMNaming.saveLogSmtpProt+srv.getTransportProtocol());
            println(SMNaming.saveLogSmtpLogin+srv.getSmtpLogin());
            println(SMNaming.saveLogSmtpPasswd+toPasswd(srv.getSmtpPassword()));
        }
        if (srv.isUseSubmitByEmail()) {
            println(SMNaming.saveLogStoreHost+srv.getStoreHost());
            println(SMNaming.saveLogStoreProt+srv.getStoreProtocol());
            println(SMNaming.saveLogStoreUser+srv.getStoreLogin());
            println(SMNaming.saveLogStorePasswd+toPasswd(srv.getStorePassword()));
        }
    }
    public static void consoleDebug (String arg)
    {
        // The property is read on every call, and the output goes to standard output, not to the
        // text area.
        String debug = System.getProperty ("debug");
        if (debug!=null&&debug.equals ("yes")) System.out.println (arg);
    }
    private final void initialize()
    {
        debug = false;
        prefix = "";
        out = null;
        useDebug = null;
    }

    
    public Logger(JTextArea out, Server server, JCheckBox useDebug){
        initialize();
        this.useDebug = useDebug;
        this.out = out;
        this.srv = server;
        String debug = System.getProperty("debug");
        // Any value other than yes, or no property at all, leaves debug false, and it stays fixed
        // for the life of this logger.
        if (debug!=null&&debug.equals("yes")) this.debug = true;
        // A missing text area is only reported on the console.
        if(out==null){
            System.out.println(SMNaming.logCreationFailed);
        }
    }
}
