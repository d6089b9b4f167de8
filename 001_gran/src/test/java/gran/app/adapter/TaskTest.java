/*
 * Builds the test database once for the class, points the search index at a fresh temporary
 * directory, starts an SMTP server and opens sessions for users 1, v and n. The tests call the
 * Task and Workflow service classes and the message and mail import adapters directly in this JVM,
 * not over HTTP. They share the database, the caches and the SMTP server, so tasks made in one
 * test remain for the rest. Each test therefore gives its tasks their own names and checks its
 * results by the ids it made. Several checks trace hours and minutes into budgets, for example 2 h
 * 30 min into 2.5.
 */
package gran.app.adapter;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.vallalio.soap.bean.TaskBean;
import com.vallalio.soap.service.Task;
import com.vallalio.soap.service.Workflow;

import gran.app.adapter.external.mailimport.BaseSecuredMailImportAdapter;
import gran.app.adapter.external.message.BaseSecuredMessageAdapter;
import gran.app.session.SessionManager;
import gran.cache.TaskCacheManager;
import gran.exception.AccessDeniedException;
import gran.exception.InvalidParameterException;
import gran.exception.UserException;
import gran.sman.TestDatabase;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Task service and the message and mail import adapters on the en.xml database, with the
 * category Issue, which is no project; the role Viewer, which holds only viewTask and createMessage
 * and may process no message type; the user v, who holds Viewer on every task; the user n, who
 * holds no role on any task; and an in-process SMTP server that the notifications go to.
 */
public class TaskTest {
    private static String admin, v, n;
    private static GreenMail mail;

    @BeforeClass
    public static void database() throws Exception {
        TestDatabase.create("PGSQL");
        TestDatabase.sql("insert into gr_category values ('2', 'Issue', 0, '1')",
                "insert into gr_prstatus values ('v', 'Viewer', '1', '1')",
                "insert into gr_rolestatus values ('v', 'viewTask', 'v')",
                "insert into gr_rolestatus values ('vm', 'createMessage', 'v')",
                "insert into gr_user (user_id, user_login, user_name, user_active, user_locale, user_timezone, user_prstatus, user_manager) values ('v', 'v', 'V', 1, 'en', 'GMT', 'v', '1')",
                "insert into gr_user (user_id, user_login, user_name, user_active, user_locale, user_timezone, user_prstatus, user_manager) values ('n', 'n', 'N', 1, 'en', 'GMT', 'v', '1')",
                "insert into gr_acl values ('v', '1', 'v', 'v', 0, '1')");
        // The index goes to a new directory on each run, so search results hold only tasks indexed
        // during that run.
        System.setProperty("vallalio.indexDir", Files.createTempDirectory("index").toString());
        mail = smtp();
        admin = SessionManager.getInstance().create("1");
        v = SessionManager.getInstance().create("v");
        n = SessionManager.getInstance().create("n");
    }

    /** starts an SMTP server on a free port and turns the notifications on, mailed through it */
    static GreenMail smtp() throws Exception {
        // Binding port 0 lets the operating system pick a free port; the socket is closed before
        // GreenMail binds that port.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GreenMail server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.start();
        // These system properties send outgoing mail to the server just started;
        // AclAndEmailTypeTest also calls this method, and the call made last decides the port in
        // use.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", "" + port);
        System.setProperty("mail.transport.protocol", "smtp");
        System.setProperty("mail.from", "desk@localhost");
        // Turns notifications on; the caller owns the returned server and must stop it.
        System.setProperty("vallalio.sendMail", "yes");
        return server;
    }

    @AfterClass
    public static void stop() {
        mail.stop();
    }

    /**
     * Keeps the array order and skips null slots, so the lists compared in the tests hold only
     * real tasks.
     */
    private static List<String> ids(TaskBean[] tasks) {
        List<String> l = new ArrayList<>();
        for (TaskBean t : tasks) if (t != null) l.add(t.getId());
        return l;
    }

    /**
     * Used where the tests do not care about order.
     */
    private static Set<String> idSet(TaskBean[] tasks) {
        return new HashSet<>(ids(tasks));
    }

    @Test
    public void aProjectAndItsSubtasksAreMadeFoundListedAndDeleted() throws Exception {
        Task s = new Task();
        // p is made in category 1 under task 1; a, b and c are made under p in category 2, Issue,
        // which is not a project.
        String p = s.createTask(admin, "1", "1", "1", "Office");
        String a = s.createTask(admin, p, "1", "2", "Printer paper jam in tray");
        String b = s.createTask(admin, p, "1", "2", "Printer paper jam again");
        String c = s.createTask(admin, p, "1", "2", "Printer toner");
        // Besides the new name and short name, the update passes hours "2" and minutes "30", which
        // give a budget of 2 + 30/60 = 2.5, and it passes a, which makes c a subtask of a.
        s.updateTask(admin, c, "TON", "Printer toner empty", "Replace the cartridge", "2", "30", "", "2", "3", a, "1", false);

        // Because c now sits under a, the chain from p to c is p, a, c, and index 2 is c itself.
        TaskBean t = s.getTaskChain(admin, p, c)[2];
        assertEquals(List.of(p, a, c), ids(s.getTaskChain(admin, p, c)));
        assertEquals(List.of("TON", "Replace the cartridge", "3", "1", "1"), List.of(t.getShortname(), t.getDescription(), t.getPriorityId(), t.getHandlerId(), t.getStatusId()));
        assertEquals(2.5, t.getBudget(), 0);
        assertEquals(p, s.findTaskIdByName(admin, "Office"));
        assertNull(s.findTaskIdByName(admin, "Nothing"));
        // Quick go finds c both by its task number and by its new name.
        assertEquals(c, s.findTaskIdByQuickGo(admin, t.getNumber()));
        assertEquals(c, s.findTaskIdByQuickGo(admin, "Printer toner empty"));
        // Allowed children holds only direct children, so c, now under a, is missing here; the set
        // with subtasks includes it.
        assertEquals(Set.of(a, b), idSet(s.getAllowedChildrenSet(admin, p)));
        assertEquals(Set.of(a, b, c), idSet(s.getAllowedChildrenWithSubtasksSet(admin, p)));
        assertEquals("Office", s.getProjectName(admin, c));
        assertTrue(ids(s.getProjectList(admin)).contains(p));
        assertFalse(ids(s.getProjectList(admin)).contains(a));
        // The search text PAPER matches a and b regardless of case, and sorting by name puts
        // "again" before "in tray", so the list is b then a.
        assertEquals(List.of(b, a), ids(s.getTaskList(admin, p, null, false, 1, "PAPER", "name").getTasks()));

        // The index is built explicitly before the similarity search, so the tasks made in this
        // test can be found; a itself is left out, and b, which shares the most words with a, must
        // come last.
        AdapterManager.getInstance().getIndexAdapterManager().index();
        List<String> similar = ids(s.findSimilarImpl(admin, a).getTasks());
        assertEquals(b, similar.get(similar.size() - 1));
        assertTrue(similar.contains(c));
        assertFalse(similar.contains(a));

        // a still has c as a subtask, and its deletion is refused with a UserException.
        try {
            s.deleteTask(admin, a);
            fail();
        } catch (UserException e) { }
        // A filter and a subscriber that refer to c are written straight to the tables, so
        // deleting c must also deal with rows that point at it.
        TestDatabase.sql("insert into gr_filter values ('c', 'Toner', null, 1, 0, null, '" + c + "', '1')",
                "insert into gr_subscriber (subscriber_id, subscriber_task, subscriber_user, subscriber_filter) values ('c', '" + c + "', '1', 'c')");
        s.deleteTask(admin, c);
        // After the delete, c is gone from p's subtree and from the similarity results.
        assertEquals(Set.of(a, b), idSet(s.getAllowedChildrenWithSubtasksSet(admin, p)));
        assertFalse(ids(s.findSimilarImpl(admin, a).getTasks()).contains(c));
    }

    @Test
    public void changesNeedARoleOnTheTaskAndTheBudgetItsAction() throws Exception {
        Task s = new Task();
        String p = s.createTask(admin, "1", "1", "2", "Refusals");
        try {
            // n holds no role on the task, so even a subtask handled by n itself is refused.
            s.createTask(n, p, "n", "2", "Mine");
            fail();
        } catch (AccessDeniedException e) { }
        try {
            // Role v holds only viewTask and createMessage, so v may not create tasks.
            s.createTask(v, p, "1", "2", "For the administrator");
            fail();
        } catch (AccessDeniedException e) { }
        try {
            s.deleteTask(n, p);
            fail();
        } catch (AccessDeniedException e) { }
        try {
            s.getTaskList(n, p, null, false, 1, null, null);
            fail();
        } catch (AccessDeniedException e) { }
        try {
            // p lies under task 1, so making p the parent of task 1 would form a cycle; the call
            // is refused as an invalid parameter.
            s.updateTask(admin, "1", null, "Root", null, null, null, null, "1", null, p, null, false);
            fail();
        } catch (InvalidParameterException e) { }

        // v passes hours "5" and minutes "0", but the budget stays null while the name change is
        // stored, so the update is not refused outright.
        s.updateTask(v, p, null, "Refusals seen", null, "5", "0", null, "2", null, null, null, false);
        assertNull(TaskCacheManager.getInstance().find(p).getTask().getBudget());
        assertEquals("Refusals seen", TaskCacheManager.getInstance().find(p).getTask().getName());
    }

    @Test
    public void theTaskChainNeedsASession() throws Exception {
        try {
            // An unknown session id is refused as an invalid parameter, not as an access denial.
            new Task().getTaskChain("no-such-session", null, "1");
            fail();
        } catch (InvalidParameterException e) { }
    }

    @Test
    public void subtasksWithoutAnOrderAreListedByNumber() throws Exception {
        // The rows are written straight to the table with task numbers "9" and "10" and no order;
        // the listing must sort them as numbers, 9 before 10, and not as text, where "10" would
        // come first.
        TestDatabase.sql("insert into gr_task (task_id, task_number, task_name, task_submitdate, task_parent) values ('p', '8', 'P', timestamp '2020-01-01', '1'), ('t10', '10', 'T', timestamp '2020-01-01', 'p'), ('t9', '9', 'T', timestamp '2020-01-01', 'p')");
        assertEquals(List.of("t9", "t10"), ids(new Task().getTaskList(admin, "p", null, false, 1, null, null).getTasks()));
    }

    @Test
    public void aMessageMovesTheTaskAndMailsTheRecipients() throws Exception {
        String t = new Task().createTask(admin, "1", "1", "1", "Mail server down");
        // Filter 1 becomes the admin's current filter on task 1, and t, a new subtask of 1, must
        // report it as its current filter.
        AdapterManager.getInstance().getSecuredFilterAdapterManager().setCurrentFilter(admin, "1", "1", "1");
        assertEquals("1", AdapterManager.getInstance().getSecuredFilterAdapterManager().getCurrentFilterId(admin, t, "1"));
        new Workflow().grantMail(admin, "M", "1", "2");

        BaseSecuredMessageAdapter messages = new BaseSecuredMessageAdapter();
        // The message passes status 2 and hours "1" with minutes "30", so the task moves to status
        // 2 and records 1 + 30/60 = 1.5 as its actual budget.
        String m = messages.createMessageImpl(admin, t, "2", "Looking into it", "1", "30", null, null, null, null, null, null, null);
        gran.model.Task task = TaskCacheManager.getInstance().find(t).getTask();
        assertEquals("2", task.getStatus().getId());
        assertEquals(1.5, task.getAbudget(), 0);
        // Waits up to ten seconds for the notification, which must go to the administrator's
        // address and say that the task has changed.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        MimeMessage sent = mail.getReceivedMessages()[0];
        assertEquals("admin@localhost", sent.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(sent).contains("Mail server down has changed"));

        assertEquals(1, messages.getMessageListImpl(admin, t, "1", null).size());
        messages.deleteMessageImpl(admin, m);
        assertTrue(messages.getMessageListImpl(admin, t, "1", null).isEmpty());
        try {
            // v holds createMessage, but role v may process no message type, so the message is
            // refused.
            messages.createMessageImpl(v, t, "1", "Mine", null, null, null, null, null, null, null, null, null);
            fail();
        } catch (AccessDeniedException e) { }
        try {
            // Even for the admin, message type 4 is refused as an invalid parameter rather than as
            // an access denial.
            messages.createMessageImpl(admin, t, "4", "Reopen", null, null, null, null, null, null, null, null, null);
            fail();
        } catch (InvalidParameterException e) { }
    }

    @Test
    public void aMailImportRuleIsMadeChangedAndDeleted() throws Exception {
        String t = new Task().createTask(admin, "1", "1", "1", "Inbox");
        // The rule is read back with plain SQL to check what the update stored.
        String sql = "select mailimport_keywords, mailimport_searchin, mailimport_category from gr_mailimport where mailimport_task=?";
        BaseSecuredMailImportAdapter rules = new BaseSecuredMailImportAdapter();
        String r = rules.createMailImportImpl(admin, t, "printer", "1", "1", null);
        rules.updateMailImportImpl(admin, r, "toner", "2", "2");
        // rows gives each row as an array, which List.of spreads into its values; the search-in
        // column compares equal to the Integer 2 and the other two columns to strings.
        assertEquals(List.of("toner", 2, "2"), List.of(AdapterManager.getInstance().getFindAdapterManager().rows(sql, t).get(0)));
        rules.deleteMailImportImpl(admin, t);
        assertTrue(AdapterManager.getInstance().getFindAdapterManager().rows(sql, t).isEmpty());
    }
}
