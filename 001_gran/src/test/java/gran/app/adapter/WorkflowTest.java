/*
 * Exercises the Workflow service against a fresh test database: one test builds a workflow with
 * statuses, a message type, a transition, priorities, a resolution and a list UDF, then copies it
 * and takes it apart. The other two tests check refusals on the seeded workflow 1 and for the
 * roleless user u. Everything is read back through the service's list calls or raw gr_transition
 * and gr_udfsource rows. The class-wide setup opens the two sessions and points the index at a
 * temporary directory.
 */
package gran.app.adapter;

import static org.junit.Assert.*;

import com.vallalio.soap.bean.MstatusBean;
import com.vallalio.soap.bean.PriorityBean;
import com.vallalio.soap.bean.StatusBean;
import com.vallalio.soap.service.Task;
import com.vallalio.soap.service.Udf;
import com.vallalio.soap.service.Workflow;

import gran.app.session.SessionManager;
import gran.exception.AccessDeniedException;
import gran.exception.CantDeleteMessageTypeException;
import gran.exception.CantDeleteStateException;
import gran.exception.CantDeleteWorkflowException;
import gran.sman.TestDatabase;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Workflow service on the en.xml database, with the user u, who holds no role on any task.
 */
public class WorkflowTest {
    private static String admin, u;

    @BeforeClass
    public static void database() throws Exception {
        TestDatabase.create("PGSQL");
        TestDatabase.sql("insert into gr_user (user_id, user_login, user_name, user_active, user_locale, user_timezone, user_prstatus, user_manager) values ('u', 'u', 'U', 1, 'en', 'GMT', '1', '1')");
        admin = SessionManager.getInstance().create("1");
        u = SessionManager.getInstance().create("u");
        // A fresh temporary index directory keeps runs from sharing or leaving index files.
        System.setProperty("vallalio.indexDir", Files.createTempDirectory("index").toString());
    }

    private static Set<String> statuses(Workflow s, String workflow) throws Exception {
        // A TreeSet, so comparing it with Set.of ignores the order the service returns.
        Set<String> names = new TreeSet<>();
        for (StatusBean b : s.getAvailableStatusList(admin, workflow)) names.add(b.getName());
        return names;
    }

    @Test
    public void aWorkflowIsBuiltListedCopiedAndTakenApart() throws Exception {
        Workflow s = new Workflow();
        String w = s.createWorkflow(admin, "1", "Support");
        // The first flag marks New as the start status, which getStartStatusId returns below.
        String open = s.createStatus(admin, "New", true, false, w, "#00FF00");
        String done = s.createStatus(admin, "Done", false, true, w, "#000000");
        String m = s.createMstatus(admin, w, "Finish", "Ends the work", "0", null);
        // The transition under message type m leads from open to done; the raw gr_transition row
        // checked below holds exactly that pair.
        s.createTransition(admin, m, open, done);
        s.createPriority(admin, "High", "Urgent", "2", false, w);
        s.createPriority(admin, "Low", "Later", "1", true, w);
        s.createResolution(admin, m, "Fixed", "1");
        // A workflow-level UDF; the copy gets its own, which deleteWorkflow must remove later.
        String area = new Udf().createWorkflowUdf(admin, w, "Area", "1", null, null, "0", 3, "1", "0", null);
        new Udf().addWorkflowUdflist(admin, w, area, "Hardware");

        assertEquals(Set.of("New", "Done"), statuses(s, w));
        assertEquals(open, s.getStartStatusId(admin, w));
        MstatusBean[] ms = s.getMstatusList(admin, w);
        assertEquals(1, ms.length);
        assertEquals("Ends the work", ms[0].getDescription());
        List<String> priorities = new ArrayList<>();
        for (PriorityBean p : s.getPriorityList(admin, w)) priorities.add(p.getName());
        assertEquals(Set.of("High", "Low"), new TreeSet<>(priorities));
        assertEquals("Fixed", s.getAvailableResolutionList(admin, m)[0].getName());
        // Both sides go through toString because the row is an Object array, and List.of spreads
        // it into its elements.
        assertEquals(List.of(new Object[] {open, done}).toString(), List.of(AdapterManager.getInstance().getFindAdapterManager()
                .rows("select transition_start, transition_finish from gr_transition where transition_mstatus = ?", m).get(0)).toString());

        // The copy has a new id but must carry the same statuses and both priorities.
        String copy = s.copyWorkflow(admin, w, "1");
        assertNotEquals(w, copy);
        assertEquals(Set.of("New", "Done"), statuses(s, copy));
        assertEquals(2, s.getPriorityList(admin, copy).length);

        // Parts are removed from the inside out: the transition, then its message type, then the
        // status it led to.
        s.deleteTransition(admin, m, open);
        s.deleteMstatus(admin, m);
        s.deleteStatus(admin, done);
        assertEquals(Set.of("New"), statuses(s, w));
        assertEquals(0, s.getMstatusList(admin, w).length);
        try {
            // Deleting a status that is already gone is refused with CantDeleteStateException, and
            // the same holds for the message type and the workflow below.
            s.deleteStatus(admin, done);
            fail();
        } catch (CantDeleteStateException e) { }
        try {
            s.deleteMstatus(admin, m);
            fail();
        } catch (CantDeleteMessageTypeException e) { }
        s.deleteWorkflow(admin, copy);
        assertTrue("with its UDF", AdapterManager.getInstance().getFindAdapterManager().rows("select udfsource_id from gr_udfsource where udfsource_workflow = ?", copy).isEmpty());
        try {
            s.deleteWorkflow(admin, copy);
            fail();
        } catch (CantDeleteWorkflowException e) { }
    }

    @Test
    public void aStatusOrWorkflowInUseIsRefused() throws Exception {
        Workflow s = new Workflow();
        try {
            // The root task sits in status 1 and category 1 uses workflow 1, so both deletes are
            // refused.
            s.deleteStatus(admin, "1");
            fail("the root task is in it");
        } catch (CantDeleteStateException e) { }
        try {
            s.deleteWorkflow(admin, "1");
            fail("category 1 uses it");
        } catch (CantDeleteWorkflowException e) { }
        // Creating a task afterwards shows the refused deletes left workflow 1 usable.
        assertNotNull(new Task().createTask(admin, "1", "1", "1", "After the refusals"));
    }

    @Test
    public void aSessionWithoutARoleOnTheWorkflowsTaskIsRefused() throws Exception {
        Workflow s = new Workflow();
        try {
            s.createWorkflow(u, "1", "Mine");
            fail();
        } catch (AccessDeniedException e) { }
        try {
            s.createStatus(u, "Mine", false, false, "1", "#FFFFFF");
            fail();
        } catch (AccessDeniedException e) { }
        try {
            s.deleteStatus(u, "1");
            fail();
        } catch (AccessDeniedException e) { }
        // Workflow 1 still has its three statuses, so none of u's attempts changed anything.
        assertEquals(3, s.getAvailableStatusList(admin, "1").length);
    }
}
