/*
 * Starts an in-memory UnboundID directory before each test, with one admin bind, a people branch
 * holding one person and an empty branch. It listens on a port the system picks.
 * Ldap.testLdapConnection is then checked for its success result and for the distinct failure
 * message of each case. The server is shut down after each test.
 */
package gran.sman;

import static org.junit.Assert.*;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The LDAP check against an in-process directory server.
 */
public class LdapTest {

    private InMemoryDirectoryServer ldap;
    private String port;
    private JTextArea console = new JTextArea();
    private Logger log;

    @Before
    public void setUp() throws Exception {
        log = new Logger(console, null, new JCheckBox());
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Lets cn=admin bind with this password without any entry for it in the tree.
        config.addAdditionalBindCredentials("cn=admin", "secret");
        // Port 0 lets the system choose a free port, read back once listening has started.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: ou=empty,dc=example,dc=com", "objectClass: organizationalUnit", "ou: empty");
        ldap.add("dn: cn=jdoe,ou=people,dc=example,dc=com", "objectClass: person", "cn: jdoe", "sn: Doe");
        ldap.startListening();
        // Kept as a String because testLdapConnection takes the port as text.
        port = "" + ldap.getListenPort();
    }

    @After
    public void tearDown() {
        ldap.shutDown(true);
    }

    @Test
    public void ldapCheck() {
        String people = "ou=people,dc=example,dc=com";
        // Success is reported as mailConnOkResult, and the matching entry's DN is written to the
        // log.
        assertEquals(SMNaming.mailConnOkResult, Ldap.testLdapConnection("127.0.0.1", port, "cn=admin", "secret", people, "cn", log));
        assertTrue(console.getText().contains("cn=jdoe,ou=people,dc=example,dc=com"));

        assertEquals(SMNaming.ldapCantAuthUserDN, Ldap.testLdapConnection("127.0.0.1", port, "cn=admin", "wrong", people, "cn", log));
        assertEquals(SMNaming.ldapBaseDNNotFound, Ldap.testLdapConnection("127.0.0.1", port, "cn=admin", "secret", "", "cn", log));
        String empty = "ou=empty,dc=example,dc=com";
        // No entry matches in the empty branch, and the message ends with the base DN that was
        // searched.
        assertEquals(SMNaming.ldapNoUsersAvailable + empty, Ldap.testLdapConnection("127.0.0.1", port, "cn=admin", "secret", empty, "uid", log));
    }
}
