package gran.tools;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * Sends mail through the SMTP server of a mail session.
 */
public class MailWriter {

    private static transient Logger log=new Logger("gran.tools.MailWriter");

    private final Session session;

    public MailWriter(final Session session) {
        this.session=session;
    }

    /**
     * Sends the message unchanged to the given addresses. A non-empty mail.smtp.login logs in with
     * mail.smtp.password; otherwise the connection is made without user and password.
     */
    public void forward(final MimeMessage message, final Address[] to) throws MessagingException {
        final String host=session.getProperty("mail.smtp.host");
        // -1 makes JavaMail use the protocol's default port; it stays -1 for a blank or
        // non-numeric mail.smtp.port
        int port=-1;
        final String p=session.getProperty("mail.smtp.port");
        if ( Null.isNotNull(p) ) {
            try {
                port=Integer.parseInt(p.trim());
            } catch (final NumberFormatException e) {
                log.assertVal(false, "Bad mail.smtp.port value");
            }
        }
        final String login=session.getProperty("mail.smtp.login");
        final boolean auth=login!=null && login.length()>0;
        final Transport transport=session.getTransport();
        transport.connect(host, port, auth ? login : null, auth ? session.getProperty("mail.smtp.password") : null);
        try {
            transport.sendMessage(message, to);
        } finally {
            transport.close();
        }
    }

}
