/*
 * Builds the test database once for the class and opens sessions for users 1 and u. It then checks
 * three things. An ACL row grants task 1 to u and revokes it again, and the change shows through
 * the session context at once. Email types refuse changes from u, and they refuse templates that
 * do not render. A notification is mailed with the latest template. The third test borrows
 * TaskTest.smtp for its mail server and stops that server itself.
 */
package gran.app.adapter;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import gran.app.adapter.external.acl.SecuredAclAdapterManager;
import gran.app.adapter.external.emailtype.SecuredEmailTypeAdapterManager;
import gran.app.session.SessionManager;
import gran.exception.AccessDeniedException;
import gran.exception.GranException;
import gran.secured.SecuredAclBean;
import gran.secured.SecuredEmailTypeBean;
import gran.sman.TestDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ACL and email type managers on the en.xml database, with the user u below the
 * administrator, holding the role r (viewTask only), and the user v below u.
 */
public class AclAndEmailTypeTest {
    private static String admin, u;

    @BeforeClass
    public static void database() throws Exception {
        TestDatabase.create("PGSQL");
        TestDatabase.sql("insert into gr_prstatus values ('r', 'Reader', '1', '1')",
                "insert into gr_rolestatus values ('rs1', 'viewTask', 'r')",
                "insert into gr_user (user_id, user_login, user_name, user_active, user_locale, user_timezone, user_prstatus, user_manager) values ('u', 'u', 'U', 1, 'en', 'GMT', 'r', '1')",
                "insert into gr_user (user_id, user_login, user_name, user_active, user_locale, user_timezone, user_prstatus, user_manager) values ('v', 'v', 'V', 1, 'en', 'GMT', 'r', 'u')");
        admin = SessionManager.getInstance().create("1");
        u = SessionManager.getInstance().create("u");
    }

    /**
     * Maps the beans of an ACL list to their user ids so a test can check membership by id; an
     * entry that is not a SecuredAclBean throws ClassCastException.
     */
    private static List<String> users(ArrayList acl) {
        List<String> l = new ArrayList<>();
        for (Object a : acl) l.add(((SecuredAclBean) a).getUserId());
        return l;
    }

    @Test
    public void anAclRowGivesTheUserTheTaskUntilItIsDeleted() throws Exception {
        SecuredAclAdapterManager m = AdapterManager.getInstance().getSecuredAclAdapterManager();
        // u's session is never made again between these checks, so each allowedByACL answer must
        // reflect the ACL rows as they stand at that moment.
        assertFalse(SessionManager.getInstance().getSessionContext(u).allowedByACL("1"));
        String acl = m.createAcl(admin, "1", "u");
        assertTrue(users(m.getAclList(admin, "1")).contains("u"));
        assertTrue(SessionManager.getInstance().getSessionContext(u).allowedByACL("1"));
        try {
            // u can see the task through the ACL now, but role r lacks createAccessControl, so u
            // may not grant v.
            m.createAcl(u, "1", "v");
            fail("r lacks createAccessControl");
        } catch (AccessDeniedException e) { }
        m.deleteAcl(admin, acl);
        assertFalse(users(m.getAclList(admin, "1")).contains("u"));
        assertFalse(SessionManager.getInstance().getSessionContext(u).allowedByACL("1"));
    }

    @Test
    public void anEmailTypeTakesOnlyATemplateFreemarkerCanRender() throws Exception {
        SecuredEmailTypeAdapterManager m = AdapterManager.getInstance().getSecuredEmailTypeAdapterManager();
        // The type is made by the admin session on task 1; the id it returns is used by every
        // later call.
        String type = m.createEmailType(admin, "Short", "1");
        m.setTemplate(admin, type, "Task ${task.name}");
        try {
            m.updateEmailType(u, type, "Mine", "1");
            fail("the type is the administrator's");
        } catch (AccessDeniedException e) { }
        try {
            m.setTemplate(u, type, "Mine");
            fail("the type is the administrator's");
        } catch (AccessDeniedException e) { }
        // The first template leaves an interpolation unclosed and the second names nothing the
        // template can resolve; setting either must throw a GranException.
        for (String bad : new String[] {"Task ${task.name", "Task ${nothing}"})
            try {
                m.setTemplate(admin, type, bad);
                fail(bad);
            } catch (GranException e) { }
        // The copy carries the last accepted template, which shows that the rejected texts did not
        // replace it; the copy is listed under the original name with " (copy)" appended.
        String copy = m.copyEmailType(admin, type);
        assertEquals("Task ${task.name}", m.getTemplate(admin, copy));
        List<String> names = new ArrayList<>();
        for (Object t : m.getAvailableEmailTypeList(admin, "1")) names.add(((SecuredEmailTypeBean) t).getName());
        assertTrue(names.toString(), names.containsAll(List.of("Short", "Short (copy)")));
        m.deleteEmailType(admin, type);
        m.deleteEmailType(admin, copy);
        // After both new types are deleted, exactly one type is still available on task 1.
        assertEquals(1, m.getAvailableEmailTypeList(admin, "1").size());
    }

    @Test
    public void aNotificationIsMailedWithTheTemplateLastSet() throws Exception {
        GreenMail mail = TaskTest.smtp();
        try {
            SecuredEmailTypeAdapterManager m = AdapterManager.getInstance().getSecuredEmailTypeAdapterManager();
            // Email type 1 gets each text in turn, and a notification is sent after each; the
            // second mail must start with "Second ", so a new template takes effect on the very
            // next notification.
            for (String text : new String[] {"First ${task.name}", "Second ${task.name}"}) {
                m.setTemplate(admin, "1", text);
                AdapterManager.getInstance().getFilterNotifyAdapterManager().sendNotification("", "1", "1", "1", true);
            }
            // Waits up to ten seconds for both mails; index 1 is the second one received.
            assertTrue(mail.waitForIncomingEmail(10000, 2));
            assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[1]).startsWith("Second "));
        } finally {
            mail.stop();
        }
    }
}
