package gran.sman;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;

/**
 * Provides mail management functions.
 */
public class MailManager {

  /**
   * Same text as SMNaming.mailConnOkResult, copied when this class loads. Both check methods
   * return this same object on success, so callers can compare their result against it.
   */
  public static String OK_RESULT = SMNaming.mailConnOkResult;

  /**
   * Checks currently set smtp server configuration.
   * Displays messages via Server Manager logger.
   * @param host the smtp server host
   * @param protocol the smtp protocol
   * @param port the smtp port
   * @param user smtp user login
   * @param password smtp user password
   * @return the string describing connection result
   */
  public static String checkSmtpHost(String host, String protocol,String port,
                                     String user, String password) {
    Properties props = new Properties();
    props.put("mail.smtp.host", host);
    props.put("mail.transport.protocol", protocol);

    // A port of -1 makes JavaMail use the protocol's default port. It stays -1 for a null, blank
    // or non-numeric port, which is logged but does not stop the check.
    int iPort = -1;
    if (port != null && !port.trim().equals("")) {
      try {
        iPort = (new Integer(port)).intValue();
      } catch (Exception ex) {
        ServerManager.log.println("Bad mail.smtp.port value");
      }
    }
    ServerManager.log.setPrefix(SMNaming.smtpConnLogPrefix);
    ServerManager.log.println(SMNaming.smtpConnPropentiesTitle);
    ServerManager.log.println(SMNaming.saveLogSmtpHost+host);
    ServerManager.log.println("mail.smtp.port="+port);
    ServerManager.log.println(SMNaming.saveLogSmtpProt+protocol);
    // A non-empty login turns on SMTP authentication; an empty login connects without it through
    // the same connect call, with no user and password, since JavaMail still tries AUTH with
    // empty ones when the server offers it.
    if (!user.equals("")) {
      props.put("mail.smtp.auth", "true");
      ServerManager.log.println(SMNaming.smtpAuthEnabled);
    } else {
      ServerManager.log.println(SMNaming.smtpAuthDisabled);
    }

    try {
      // getInstance is used rather than getDefaultInstance, so each check uses the properties just
      // built instead of a cached shared session.
      Session session = Session.getInstance(props, null);
      Transport transport = session.getTransport();
      transport.connect(host,iPort,user.equals("")?null:user,user.equals("")?null:password);
      transport.close();
    } catch (AuthenticationFailedException afex) {
      ServerManager.log.debug(""+afex);
      ServerManager.log.println(SMNaming.smtpAuthFailed);
      ServerManager.log.println(SMNaming.details);
      ServerManager.log.println(""+afex);
      return SMNaming.smtpAuthFailed;
    } catch (Exception ex) {
      ServerManager.log.println(SMNaming.canNtGetSmtpConn);
      ServerManager.log.println(SMNaming.details);
      ServerManager.log.println(""+ex);
      return SMNaming.canNtGetSmtpConn;
    }
    ServerManager.log.println(OK_RESULT);
    return OK_RESULT;
  }

 /**
   * Checks currently set store (POP3) server configuration.
   * Displays messages via Server Manager logger.
   * @param host store host
   * @param protocol the store protocol
   * @param port the pop3 server port
   * @param user pop3  user login
   * @param password pop3 password
   * @return the string describing connection result
   */
  public static String checkStoreHost(String host, String protocol,String port, 
                                      String user, String password) {

    // Property setup sits inside the try here as well, so any failure in this method reports a
    // store connection failure.
    try {
      Properties props = new Properties();
      props.put("mail.store.protocol", protocol);
      props.put("mail.pop3.host", host);
      int iPort = -1;
      if (port != null && !port.trim().equals("")) {
        try {
          iPort = (new Integer(port)).intValue();
        } catch (Exception ex) {
          ServerManager.log.println("Bad mail.pop3.port value");
        }
      }
      
      //log store properties
      ServerManager.log.setPrefix(SMNaming.storeConnLogPrefix);
      ServerManager.log.println(SMNaming.storeConnPropentiesTitle);
      ServerManager.log.println(SMNaming.saveLogStoreHost+host);
      ServerManager.log.println("mail.pop3.port="+port);
      ServerManager.log.println(SMNaming.saveLogStoreProt+protocol);
      Session session = Session.getInstance(props, null);
      // The store type comes from the mail.store.protocol property set above.
      Store store = session.getStore();
      store.connect(host, iPort, user, password);
      store.close();
    } catch (AuthenticationFailedException afex) {
      ServerManager.log.println(SMNaming.storeAuthFailed);
      ServerManager.log.println(SMNaming.details);
      ServerManager.log.println(""+afex);
      return SMNaming.storeAuthFailed;
    } catch (Exception ex) {
      ServerManager.log.println(SMNaming.canNtGetStoreConn);
      ServerManager.log.println(SMNaming.details);
      ServerManager.log.println(""+ex);
      return SMNaming.canNtGetStoreConn;
    }
    ServerManager.log.println(OK_RESULT);
    return OK_RESULT;
  }
  
}
