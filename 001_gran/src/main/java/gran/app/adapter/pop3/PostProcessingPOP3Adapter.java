/*
 * Fallback step in POP3 message handling: when earlier processing has not succeeded, it can
 * forward the message to a configured address and then report the message as handled. The forward
 * flag, mail session, address and encoding all come from the Config singleton.
 */
package gran.app.adapter.pop3;

import gran.app.Config;
import gran.tools.Logger;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class PostProcessingPOP3Adapter implements gran.app.adapter.POP3Adapter {

    private static transient Logger log = new Logger("gran.app.adapter.pop3.PostProcessingPOP3Adapter");

    public boolean init() {
         return true;
    }

    public String getDescription() {
        return "PostProcessing POP3 Adapter";
    }

    public boolean processImpl(MimeMessage currentMessage, boolean res) throws gran.exception.GranException {
         // A true result from earlier steps is passed straight through, so the message is not
         // forwarded.
         if(res) {
           return res;
        }

        log.debug("process caled");

        log.assertVal(currentMessage != null, "message is null");

        try {
            // Forward messages no other adapter has processed
            if (Config.getInstance().isForwardUnprocessed()) {
                log.debug("forward current message");
                gran.tools.MailWriter mw = new gran.tools.MailWriter(Config.getInstance().getSession());
                // The address also serves as the personal name, encoded with the configured
                // charset.
                String addr = Config.getInstance().getForwardEmail();
                // TODO add personal name to config
                javax.mail.Address[] to = new InternetAddress[] {
                                   new InternetAddress(addr, addr, Config.getInstance().getEncoding())
                           };

                mw.forward(currentMessage, to);
            }

            // True is returned even when forwarding is turned off.
            return true;

        } catch(Exception e) {
            log.debug("process message failed");
            e.printStackTrace();
            return false;
        }

     }
}
