/*
 * Checks LDAP settings in order: connect, bind with the user DN and password, then search under
 * the base DN for any entry that has the login attribute. It returns the message of the first step
 * that fails, or mailConnOkResult when every step passes; on success the first DN found is written
 * to the given logger.
 */
package gran.sman;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPSearchResults;

public class Ldap {

    /**
     * Standard LDAP port, used when ldapPort is null or empty.
     */
    private static final int defaultPort = 389;

    public static String testLdapConnection(String ldapHost, String ldapPort, String userDN, String ldapPassword, String baseDN,
            String loginAttr, Logger out)
    {
        String status = SMNaming.mailConnOkResult;
        LDAPConnection conn = null;
        try
        {
            conn = new LDAPConnection ();
            // A port that is not a number throws while being parsed, and the catch reports it as
            // canNtGetLDAPConn.
            conn.connect (ldapHost, ldapPort!=null&&ldapPort.length ()!=0?(new Integer (ldapPort)).intValue ():defaultPort);

            if (conn==null||!conn.isConnected ())
            {
                status = SMNaming.canNtGetLDAPConn;
            }
        }
        catch (Exception e)
        {
            status = SMNaming.canNtGetLDAPConn;
        }

        if (conn.isConnected ())
        {
            try
            {
                // A bind is tried only with a non-empty DN and a non-null password; otherwise the
                // status becomes ldapCantAuthUserDN without any bind.
                if (ldapPassword!=null&&userDN!=null&&userDN.length ()!=0) {
                    conn.authenticate (userDN, ldapPassword);
                } else status = SMNaming.ldapCantAuthUserDN;
            } catch (Exception e) {
                status = SMNaming.ldapCantAuthUserDN;
            }
            // The remaining checks run only while the status is still the success value, so the
            // first failing step decides the message.
            if(status.equals (SMNaming.mailConnOkResult)) try {
                if(baseDN==null||baseDN.length ()==0) status = SMNaming.ldapBaseDNNotFound;
                else if(loginAttr==null||loginAttr.length ()==0) status = SMNaming.ldapLoginAttrNotFound;
                else {
                    // Subtree search for entries that have the login attribute at all, requesting
                    // attribute names only; for loginAttr uid the filter is (uid=*).
                    LDAPSearchResults results = conn.search(baseDN, LDAPConnection.SCOPE_SUB, "("+loginAttr+"=*)", null, true);
                    if (results!=null&&results.hasMoreElements ()) {
                        out.println (results.next ().getDN ());
                    } else status = SMNaming.ldapNoUsersAvailable+baseDN;
                }
            } catch (Exception e) {
                status = SMNaming.ldapNoUsersAvailable+baseDN;
            }
        }
        try
        {
            // Disconnect errors are ignored, so they never change the returned status.
            if (conn!=null&&conn.isConnected ()) conn.disconnect ();
        } catch (Exception e) { }
        return status;
    }
}
