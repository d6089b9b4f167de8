/*
 * Starts GreenMail with SMTP and POP3 on free loopback ports and puts one message straight into
 * the desk mailbox. It then points the JavaMail and application system properties at those servers
 * and runs one pass of the service adapter manager. Finally it checks two things: the desk inbox
 * is empty, and keeper@localhost received the original body. The servers are stopped in a finally
 * block, so a failed assertion does not leave them running and their ports bound.
 */
package gran.app;

import static org.junit.Assert.*;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import gran.app.adapter.AdapterManager;

import java.net.ServerSocket;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * The Daemon's pass over the POP3 box, against an in-process POP3 and SMTP server: with
 * submit by email and forwarding on, mail that no adapter processes goes to the forward address.
 */
public class DaemonTest {

    /**
     * Binding port 0 lets the operating system choose a free port; the socket is closed on return
     * so GreenMail can bind that port itself.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void aPassForwardsUnprocessedMailAndEmptiesTheBox() throws Exception {
        ServerSetup smtp = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
        ServerSetup pop3 = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_POP3);
        GreenMail mail = new GreenMail(new ServerSetup[] {smtp, pop3});
        mail.start();
        try {
            MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
            m.setFrom(new InternetAddress("customer@localhost"));
            m.setSubject("Printer");
            m.setText("It jams");
            // setUser makes the mailbox with login desk and password secret, the same values set
            // in mail.pop3.user and mail.pop3.password; deliver places the message in the inbox
            // without going through SMTP.
            GreenMailUser desk = mail.setUser("desk@localhost", "desk", "secret");
            desk.deliver(m);
            // The settings are set as JVM system properties after the servers start, because the
            // ports are only known once the setups above have picked them.
            System.setProperty("mail.transport.protocol", "smtp");
            System.setProperty("mail.smtp.host", "127.0.0.1");
            System.setProperty("mail.smtp.port", "" + smtp.getPort());
            System.setProperty("mail.pop3.host", "127.0.0.1");
            System.setProperty("mail.pop3.port", "" + pop3.getPort());
            System.setProperty("mail.pop3.user", "desk");
            System.setProperty("mail.pop3.password", "secret");
            System.setProperty("vallalio.FormMailNotification", "yes");
            System.setProperty("vallalio.forwardUnprocessed", "yes");
            System.setProperty("vallalio.forwardEmail", "keeper@localhost");
            System.setProperty("vallalio.encoding", "UTF-8");

            // One call is the whole pass; the assertions that follow read the mailboxes right
            // after it returns.
            AdapterManager.getInstance().getServiceAdapterManager().process(0);

            ImapHostManager boxes = mail.getManagers().getImapHostManager();
            assertEquals(0, boxes.getInbox(desk).getMessageCount());
            // GreenMail makes a user on the first delivery to an unknown address, so a null user
            // here means nothing reached keeper@localhost.
            GreenMailUser keeper = mail.getUserManager().getUserByEmail("keeper@localhost");
            assertNotNull("nothing was forwarded", keeper);
            // The forwarded copy must keep the original text body, "It jams".
            assertEquals("It jams", GreenMailUtil.getBody(boxes.getInbox(keeper).getMessages().get(0).getMimeMessage()));
        } finally {
            mail.stop();
        }
    }
}
