/*
 * Checks, on one PostgreSQL test database, how SessionContext grants tasks, actions and users,
 * which fields SecuredTaskBean hides, when TaskCacheManager sees changed rows, and how TaskList
 * follows the subtask filter. database() seeds the rows and opens two sessions once for the whole
 * class; the tests share the session ids and look the context up again through sc. The rows the
 * cache test adds (tasks c and d, an ACL row on y) stay in the database. No other test looks at y,
 * c or d, so the tests hold in any order.
 */
package gran.app.session;

import static org.junit.Assert.*;

import gran.app.filter.FValue;
import gran.app.filter.TaskList;
import gran.cache.Action;
import gran.cache.TaskCacheManager;
import gran.sman.TestDatabase;
import gran.secured.SecuredTaskBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sessions, their permissions and the caches under them, on the en.xml database with a project
 * p (tasks a, then b, below it) and the projects x and y beside it. The user u, managed by the
 * administrator, holds the role r (viewTask and viewTaskBudget) on p by an ACL row, and an
 * override row with no role on b.
 */
public class SessionTest {
    private static String admin, u;

    /**
     * Every task gets the description "secret" and the budget 2.5, so an assertion can tell a
     * hidden field, which is null, from a shown one; task("a", "3", "p") inserts "Task a" under p.
     */
    private static String task(String id, String number, String parent) {
        return "insert into gr_task (task_id, task_number, task_name, task_description, task_budget, task_category, task_status, task_parent) values ('"
                + id + "', '" + number + "', 'Task " + id + "', 'secret', 2.5, '1', '1', '" + parent + "')";
    }

    @BeforeClass
    public static void database() throws Exception {
        TestDatabase.create("PGSQL");
        // u holds r as its own role and has user "1" as its manager, which the manager-tree test
        // relies on.
        TestDatabase.sql("insert into gr_prstatus values ('r', 'Reader', '1', '1')",
                "insert into gr_rolestatus values ('rs1', 'viewTask', 'r')",
                "insert into gr_rolestatus values ('rs2', 'viewTaskBudget', 'r')",
                "insert into gr_user (user_id, user_login, user_name, user_active, user_locale, user_timezone, user_prstatus, user_manager) values ('u', 'u', 'U', 1, 'en', 'GMT', 'r', '1')",
                task("p", "2", "1"), task("a", "3", "p"), task("b", "4", "a"), task("x", "5", "1"), task("y", "6", "1"),
                "insert into gr_acl values ('acl1', 'p', 'u', 'r', 0, '1')",
                "insert into gr_acl values ('acl2', 'b', 'u', null, 1, '1')");
        admin = SessionManager.getInstance().create("1");
        u = SessionManager.getInstance().create("u");
    }

    /**
     * A null or unknown id gives null, as the first test asserts.
     */
    private static SessionContext sc(String id) {
        return SessionManager.getInstance().getSessionContext(id);
    }

    @Test
    public void anAclRowOnAnAncestorShowsTheTask() throws Exception {
        SessionContext sc = sc(u);
        // The row on p reaches a below it, while x has no row. taskOnSight also holds for an
        // ancestor of an allowed task, so the root is seen but not allowed.
        assertTrue(sc.allowedByACL("a"));
        assertTrue(sc.taskOnSight("a"));
        assertFalse("refused without a row", sc.allowedByACL("x"));
        assertFalse(sc.taskOnSight("x"));
        assertTrue("the root is on the path to p", sc.taskOnSight("1"));
        assertFalse(sc.allowedByACL("1"));
        assertFalse("the override row takes the role away", sc.allowedByACL("b"));
        assertNull(sc(null));
        assertNull(sc("unknown"));
    }

    @Test
    public void anActionTheRoleLacksIsRefused() throws Exception {
        // With a task, the action must be in the role the ACL gives on that task: r has
        // viewTaskBudget but not viewTaskDescription, and x has no row. The admin is granted the
        // description that u is refused.
        assertTrue(sc(u).canAction(Action.viewTaskBudget, "a"));
        assertFalse(sc(u).canAction(Action.viewTaskDescription, "a"));
        assertFalse(sc(u).canAction(Action.viewTaskBudget, "x"));
        assertTrue(sc(u).canAction(Action.viewTask));
        assertFalse(sc(u).canAction(Action.editUserName));
        assertTrue(sc(admin).canAction(Action.viewTaskDescription, "a"));
    }

    @Test
    public void usersAreManagedDownTheManagerTree() throws Exception {
        // admin manages u, and u is allowed on itself, while u only sees its manager.
        assertTrue(sc(admin).allowedByUser("u"));
        assertFalse(sc(u).allowedByUser("1"));
        assertTrue("a manager is on sight", sc(u).userOnSight("1"));
        assertTrue(sc(u).allowedByUser("u"));
    }

    @Test
    public void aSecuredTaskBeanHoldsOnlyWhatTheSessionMaySee() throws Exception {
        SecuredTaskBean a = new SecuredTaskBean("a", sc(u));
        assertEquals("Task a", a.getName());
        assertEquals(2.5, a.getBudget(), 0);
        assertNull(a.getDescription());
        assertEquals(2.5, a.getSOAP().getBudget(), 0);
        assertNull(a.getSOAP().getDescription());
        assertEquals("p", a.getSOAP().getParentId());
        assertEquals("secret", new SecuredTaskBean("a", sc(admin)).getSOAP().getDescription());

        // u sees the root's name because the root is on sight, but not its budget, which needs an
        // allowing row; on x even the name is null.
        SecuredTaskBean root = new SecuredTaskBean("1", sc(u));
        assertEquals("Root project", root.getName());
        assertNull("on sight, not allowed", root.getBudget());
        assertNull(new SecuredTaskBean("x", sc(u)).getName());
    }

    @Test
    public void theCachesGiveFreshValuesAfterTheirInvalidateCall() throws Exception {
        // Rows changed by plain SQL stay unseen until their entries are invalidated.
        // invalidateWhenUpdate on c refreshes the children and actual budget of its parent y, but
        // the new ACL row shows only after invalidateAcl on y.
        assertEquals(0, TaskCacheManager.getInstance().find("y").getChildrenCount());
        assertFalse(sc(u).allowedByACL("y"));
        TestDatabase.sql(task("c", "7", "y"), "insert into gr_acl values ('acl3', 'y', 'u', 'r', 0, '1')",
                "update gr_task set task_abudget = 1.5 where task_id = 'c'");
        assertEquals(0, TaskCacheManager.getInstance().find("y").getChildrenCount());
        TaskCacheManager.getInstance().invalidateWhenUpdate("c");
        assertEquals(new ArrayList<>(List.of("c")), TaskCacheManager.getInstance().find("y").getChildren());
        assertEquals(1.5, TaskCacheManager.getInstance().find("y").getActualBudget(), 0);
        assertFalse(sc(u).allowedByACL("c"));
        TaskCacheManager.getInstance().invalidateAcl("y");
        assertTrue(sc(u).allowedByACL("c"));

        // d, inserted under c, inherits the row on y; once c moves under x, which has no row, and
        // is invalidated, d loses the grant too.
        TestDatabase.sql(task("d", "8", "c"));
        TaskCacheManager.getInstance().invalidateWhenUpdate("d");
        assertTrue(sc(u).allowedByACL("d"));
        TestDatabase.sql("update gr_task set task_parent = 'x' where task_id = 'c'");
        TaskCacheManager.getInstance().invalidateWhenUpdate("c");
        assertFalse("a subtask of a moved task follows it", sc(u).allowedByACL("d"));
    }

    @Test
    public void aTaskListTakesSubtasksWhenTheFilterAsks() throws Exception {
        TaskList list = new TaskList(new SecuredTaskBean("p", sc(admin)));
        FValue fv = new FValue();
        // An empty filter gives only p's direct child a; "subtask" set to "1" adds b below a, in
        // that order.
        assertEquals(List.of("a"), ids(list.getTaskList2(admin, fv, true)));
        fv.put("subtask", "1");
        assertEquals(List.of("a", "b"), ids(list.getTaskList2(admin, fv, true)));
    }

    private static List<String> ids(ArrayList tasks) {
        List<String> l = new ArrayList<>();
        for (Object t : tasks) l.add(((SecuredTaskBean) t).getId());
        return l;
    }
}
