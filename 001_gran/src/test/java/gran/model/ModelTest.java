/*
 * Runs once for each DBMS marker that a subclass names. It builds the database, checks that every
 * script statement reported success and that GeneralDatabase sees the database as initialized. It
 * then reads, through a Hibernate session from Config, the administrator, the root task, the
 * root's workflow and start status, and the ACL row on the root.
 */
package gran.model;

import static org.junit.Assert.*;

import gran.sman.TestDatabase;
import gran.app.Config;
import gran.sman.GeneralDatabase;
import gran.sman.SMNaming;
import gran.tools.MD5;

import java.util.Collections;
import java.util.List;

import net.sf.hibernate.Session;

import org.junit.Test;

/**
 * A database that Create Database makes from script.gsql and en.xml holds the initial data, and a
 * Hibernate session reads it through the mappings. Run once a DBMS of etc/dbms.xml.
 */
public abstract class ModelTest {

    /** the DBMS marker of etc/dbms.xml */
    abstract String sgenName();

    @Test
    public void sessionLoadsTheInitialData() throws Exception {
        List<String> results = TestDatabase.create(sgenName());
        // nCopies builds one expected list, so a failure prints which statement's result differs.
        assertEquals(Collections.nCopies(results.size(), SMNaming.queryExecOk), results);
        assertEquals(SMNaming.dbOK, new GeneralDatabase(null).isDbInitialized(TestDatabase.url, TestDatabase.driver, TestDatabase.user, ""));

        Session sess = Config.getInstance().getSessionFactory().openSession();
        // The session is closed in finally, so a failed assertion does not leave it open.
        try {
            // the query authenticate runs, on the column name
            List users = sess.createQuery("from u in class gran.model.User where user_login=?").setString(0, "admin").list();
            assertEquals(1, users.size());
            User admin = (User) users.get(0);
            // The stored password is the MD5 of the login "admin".
            assertEquals(MD5.encode("admin"), admin.getPassword());
            assertNull(admin.getManager());
            assertEquals("1", admin.getEmailType().getId());

            Task root = (Task) sess.load(Task.class, "1");
            assertNull(root.getParent());
            assertEquals(admin.getDefaultProject().getId(), root.getId());
            assertNotNull(root.getSubmitdate());
            Workflow workflow = root.getCategory().getWorkflow();
            assertEquals("Default workflow", workflow.getName());
            assertEquals(root.getId(), workflow.getTask().getId());
            // The start status is the workflow's status with isstart=1, and the root must begin in
            // it.
            Status start = (Status) sess.find("from s in class gran.model.Status where s.workflow=? and s.isstart=1",
                    workflow, net.sf.hibernate.Hibernate.entity(Workflow.class)).get(0);
            assertEquals(start.getId(), root.getStatus().getId());

            // The first ACL row on the root gives it the administrator's own role.
            Acl acl = (Acl) sess.find("from acl in class gran.model.Acl where acl.task=?", root,
                    net.sf.hibernate.Hibernate.entity(Task.class)).get(0);
            assertEquals(admin.getPrstatus().getId(), acl.getPrstatus().getId());
        } finally {
            sess.close();
        }
    }
}
