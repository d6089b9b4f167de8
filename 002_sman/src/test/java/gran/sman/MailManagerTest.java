/*
 * Runs GreenMail SMTP and POP3 servers on free local ports with one account.
 * MailManager.checkSmtpHost and checkStoreHost are checked for OK_RESULT and for each failure
 * message: a bad password and no listener on the port. The servers are stopped after each test.
 */
package gran.sman;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The mail server checks against an in-process SMTP and POP3 server.
 */
public class MailManagerTest {

    private GreenMail mail;
    private int smtp, pop3;

    /**
     * Binding to port 0 gets a port the system reports as free; the socket is closed again so
     * another server can bind it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void setUp() throws Exception {
        ServerManager.log = new Logger(new JTextArea(), null, new JCheckBox());
        smtp = freePort();
        pop3 = freePort();
        mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(pop3, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        mail.start();
        // The account logs in as desk with password secret.
        mail.setUser("desk@localhost", "desk", "secret");
    }

    @After
    public void tearDown() {
        mail.stop();
    }

    @Test
    public void smtpCheck() throws Exception {
        // With an empty user and password the check connects without authenticating.
        assertEquals(MailManager.OK_RESULT, MailManager.checkSmtpHost("127.0.0.1", "smtp", "" + smtp, "", ""));
        assertEquals(MailManager.OK_RESULT, MailManager.checkSmtpHost("127.0.0.1", "smtp", "" + smtp, "desk", "secret"));
        assertEquals(SMNaming.smtpAuthFailed, MailManager.checkSmtpHost("127.0.0.1", "smtp", "" + smtp, "desk", "wrong"));
        // A freshly freed port has no listener, so the result is a connection failure rather than
        // an authentication failure.
        assertEquals(SMNaming.canNtGetSmtpConn, MailManager.checkSmtpHost("127.0.0.1", "smtp", "" + freePort(), "", ""));
    }

    @Test
    public void storeCheck() throws Exception {
        assertEquals(MailManager.OK_RESULT, MailManager.checkStoreHost("127.0.0.1", "pop3", "" + pop3, "desk", "secret"));
        assertEquals(SMNaming.storeAuthFailed, MailManager.checkStoreHost("127.0.0.1", "pop3", "" + pop3, "desk", "wrong"));
        // A port with no listener gives the store's connection-failure message, not its
        // authentication message.
        assertEquals(SMNaming.canNtGetStoreConn, MailManager.checkStoreHost("127.0.0.1", "pop3", "" + freePort(), "desk", "secret"));
    }
}
