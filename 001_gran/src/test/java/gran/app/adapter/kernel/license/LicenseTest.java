/*
 * Checks the license rules: with no license properties set, logon and authenticate fail. With
 * properties set as System properties, fresh BaseLicenseAdapter instances report a bad signature,
 * a trial expiry taken from the submitted tasks, and the seats left. An @After hook clears the
 * properties after each test, so terms never carry over between tests.
 */
package gran.app.adapter.kernel.license;

import static org.junit.Assert.*;

import com.vallalio.soap.service.User;

import gran.app.AppClass;
import gran.app.adapter.AdapterManager;
import gran.app.session.SessionManager;
import gran.exception.GranException;
import gran.sman.TestDatabase;

import java.sql.Timestamp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The license check on the en.xml database, whose AdapterManager is made with no
 * vallalio.license.* set; the rules that read the terms are run on adapters of their own.
 */
public class LicenseTest {
    private static String admin;

    @BeforeClass
    public static void database() throws Exception {
        TestDatabase.create("PGSQL");
        // The shared AdapterManager is built here, before any license property exists, so the
        // logon test meets it with no terms.
        AdapterManager.getInstance();
        admin = SessionManager.getInstance().create("1");
    }

    @After
    public void noTerms() {
        // Removes every license property after each test, so the terms one test sets cannot affect
        // the next.
        System.getProperties().keySet().removeIf(k -> k.toString().startsWith("vallalio.license."));
    }

    /**
     * Sets all five properties, then builds an adapter whose init must succeed with them.
     */
    private static BaseLicenseAdapter terms(String expiration, String units, String signature) {
        System.setProperty("vallalio.license.expiration", expiration);
        System.setProperty("vallalio.license.units", units);
        System.setProperty("vallalio.license.licensee", "Tester");
        System.setProperty("vallalio.license.type", "EVAL");
        System.setProperty("vallalio.license.signature", signature);
        BaseLicenseAdapter a = new BaseLicenseAdapter();
        assertTrue(a.init());
        return a;
    }

    @Test
    public void withoutTermsLogonAndAuthenticateAreRefused() throws Exception {
        try {
            new AppClass().logon("admin", "admin");
            fail();
        } catch (GranException e) {
            assertEquals("Invalid license", e.getMessage());
        }
        try {
            new User().authenticate("admin", "admin");
            fail();
        } catch (GranException e) {
            assertEquals("Invalid license", e.getMessage());
        }
    }

    @Test
    public void aWrongSignatureIsRefused() throws Exception {
        try {
            // The signature does not match the terms, so the check throws with the message
            // "Invalid license 1".
            terms("30", "0", "TSL780527-0123456789abcdef0123456789abcdef").expireTestImpl();
            fail();
        } catch (GranException e) {
            assertEquals("Invalid license 1", e.getMessage());
        }
    }

    @Test
    public void theTrialRunsFromThe31stSubmittedTask() throws Exception {
        // Task 1 plus t1 to t29 makes 30 submitted tasks; task n has no submit date and is not
        // counted.
        TestDatabase.sql("update gr_task set task_submitdate = timestamp '2020-01-01' where task_id = '1'",
                "insert into gr_task (task_id, task_number, task_name, task_submitdate, task_parent) select 't' || i, (i + 1)::text, 'T', timestamp '2020-01-01' + i * interval '1 day', '1' from generate_series(1, 29) i",
                "insert into gr_task (task_id, task_number, task_name, task_parent) values ('n', '40', 'Not submitted', '1')");
        BaseLicenseAdapter a = terms("30", "0", "none");
        // With 30 submitted tasks the trial has not begun, so the expiry is the fixed value also
        // returned for expiration 0 below.
        assertEquals(2000000000000L, a.getExpireDateImpl());
        TestDatabase.sql("insert into gr_task (task_id, task_number, task_name, task_submitdate, task_parent) values ('t30', '31', 'T', timestamp '2020-03-01', '1')");
        // The 31st submitted task starts the trial, so the expiry is its submit time plus 30 ×
        // 86400000 ms = 2,592,000,000 ms.
        assertEquals(Timestamp.valueOf("2020-03-01 00:00:00").getTime() + 30 * 86400000L, a.getExpireDateImpl());
        // Expiration 0 gives the fixed value even with 31 submitted tasks.
        assertEquals(2000000000000L, terms("0", "0", "none").getExpireDateImpl());
    }

    @Test
    public void theSeatsLeftAreTheUnitsLessTheActiveUsers() throws Exception {
        TestDatabase.sql("insert into gr_user (user_id, user_login, user_name, user_active, user_prstatus, user_manager) values ('u', 'u', 'U', 1, '1', '1')",
                "insert into gr_user (user_id, user_login, user_name, user_active, user_prstatus, user_manager) values ('w', 'w', 'W', 0, '1', 'u')");
        // w is inserted inactive under u, and its cache entry is dropped so the service reads the
        // new row.
        gran.cache.UserCacheManager.getInstance().invalidateUserAndParents("w");
        terms("0", "3", "none");
        // Active users are 1 and u, since w is inactive: 3 units leave 1 seat, 2 leave 0 and 1
        // leaves -1. The result can go negative, and changing only the property changes it, so the
        // units are read again on each call.
        assertEquals(1, new User().getAllowableUserQty(admin, "1"));
        System.setProperty("vallalio.license.units", "2");
        assertEquals(0, new User().getAllowableUserQty(admin, "1"));
        System.setProperty("vallalio.license.units", "1");
        assertEquals(-1, new User().getAllowableUserQty(admin, "1"));
    }
}
