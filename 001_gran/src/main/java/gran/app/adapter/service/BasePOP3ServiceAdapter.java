/*
 * Polls a POP3 mailbox when form-mail notification is enabled in Config, and hands each message in
 * INBOX to the POP3 adapter manager. Host, user, password and port are read from the shared mail
 * session properties. Messages whose processing returns true are flagged deleted, and closing the
 * folder with expunge removes them from the server; the rest stay for the next run. Failures are
 * logged, and the finally block closes whatever is still open.
 */
package gran.app.adapter.service;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.ServiceAdapter;
import gran.tools.Logger;
import gran.tools.Null;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

public class BasePOP3ServiceAdapter implements ServiceAdapter {

    private static transient Logger log = new Logger("gran.app.adapter.service.BasePOP3ServiceAdapter");

    public boolean init() {  return true; }

    public String getDescription() {
        return "Base POP3 Service Adapter";
    }

    public void processImpl(long cnt) {
        // TODO Clean up resource ...

        String host = null;
        String login = null;
        String password = null;

        Store store = null;
        Session session = null;
        Folder folder = null;
        Message[] messages = null;

        try {
            session = Config.getInstance().getSession();

            if(Config.getInstance().isFormMailNotification()) {

                host = session.getProperty("mail.pop3.host");
                login = session.getProperty("mail.pop3.user");
                password = session.getProperty("mail.pop3.password");

                // Get the store
                store = session.getStore("pop3");

                // TODO test this, seems not to be perfect
                int port;
                // A missing port property gives -1, which makes JavaMail use the protocol's
                // default port, while "995" gives 995; a non-numeric value throws and ends the run
                // in the outer catch.
                if(Null.isNotNull(session.getProperty("mail.pop3.port"))) {
                    port = new Integer(session.getProperty("mail.pop3.port")).intValue();
                } else {
                    port = -1;
                }
                log.assertVal(store != null, "Can not get store");

                // Connect to the store
                store.connect(host, port, login, password);

                // Get folder
                folder = store.getFolder("INBOX");
                // Read-write access is needed so the deleted flags can be set and then expunged.
                folder.open(Folder.READ_WRITE);

                // Get messages
                messages = folder.getMessages();

                for(int i=0; i<messages.length; i++) {
                    log.debug("Message received");

                    MimeMessage m = (MimeMessage)messages[i];

                    boolean result = false;
                    // An exception from the manager is only logged; result stays false, so the
                    // message is kept.
                    try {
                        result = AdapterManager.getInstance().getPOP3AdapterManager().process(m);
                    } catch(Exception e) {
                        log.debug("Can't process message "+m.getSubject());
                    }

                    if(result) {
                        // TODO TEST Only if no error occured
                        m.setFlag(Flags.Flag.DELETED, true);
                    }
                }

                // Close connection
                folder.close(true);
                // Clearing folder stops the finally block from closing it a second time.
                folder=null;
                store.close();
            }
        } catch(Exception e) {
            log.debug("process Failed:"+e);
        } finally {
            try {
                if (folder!=null) folder.close(true);
                if (store!=null) store.close();
            } catch(Exception xe) {
                log.debug("can not close store");
            }
        }
    }
}
