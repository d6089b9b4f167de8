/*
 * Drives the Udf service against a fresh PostgreSQL test database: a class-wide setup adds one
 * more user and opens two sessions, and each test makes its own task UDF through the service.
 * Results are read back from the gr_udflist and gr_udfval tables or from the cached UDF values of
 * task 1. The tests share the sessions and task 1 but look things up only by the id of the UDF
 * they created, so their order does not matter.
 */
package gran.app.adapter;

import static org.junit.Assert.*;

import com.vallalio.soap.service.Udf;

import gran.app.adapter.kernel.udf.UDFValue;
import gran.app.session.SessionManager;
import gran.cache.TaskCacheManager;
import gran.exception.AccessDeniedException;
import gran.exception.GranException;
import gran.sman.TestDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Udf service on the en.xml database, with the user u, who holds no role on any task.
 */
public class UdfTest {
    private static String admin, u;

    @BeforeClass
    public static void database() throws Exception {
        TestDatabase.create("PGSQL");
        // The user goes straight into gr_user rather than through the service, so that a second
        // session exists for the refusal test.
        TestDatabase.sql("insert into gr_user (user_id, user_login, user_name, user_active, user_locale, user_timezone, user_prstatus, user_manager) values ('u', 'u', 'U', 1, 'en', 'GMT', '1', '1')");
        // The returned string is the session id, and every service call below takes it as its
        // first argument.
        admin = SessionManager.getInstance().create("1");
        u = SessionManager.getInstance().create("u");
    }

    /** the list values of the UDF, text to id */
    private static Map<String, String> list(String udf) throws Exception {
        // Keyed by the item's text so the tests can look up ids by the words they added; two items
        // with the same text would collapse into one entry.
        Map<String, String> m = new HashMap<>();
        for (Object[] r : AdapterManager.getInstance().getFindAdapterManager().rows("select udflist_val, udflist_id from gr_udflist where udflist_udf = ?", udf))
            m.put((String) r[0], (String) r[1]);
        return m;
    }

    private static UDFValue value(String udf) throws Exception {
        // Reads through the task cache rather than the table, so each assert also checks that the
        // service refreshed the cached task; null means task 1 has no value for the UDF.
        return (UDFValue) TaskCacheManager.getInstance().find("1").getUDFValues().get(udf);
    }

    @Test
    public void aListUdfOfATaskGetsItsValuesAndTheTaskOneOfThem() throws Exception {
        Udf s = new Udf();
        // Creating a type 3 UDF with "red" also makes "red" its first list item, which is why the
        // key set below has three entries after only two adds.
        String udf = s.createTaskUdf(admin, "1", "Colour", "1", null, "red", "0", 3, "1", "0", null);
        s.addTaskUdflist(admin, "1", udf, "green");
        s.addTaskUdflist(admin, "1", udf, "blue");
        Map<String, String> ids = list(udf);
        assertEquals(Set.of("red", "green", "blue"), ids.keySet());
        s.updateTaskUdflist(admin, "1", ids.get("green"), "lime");
        s.setTaskUdfValue(admin, udf, "1", ids.get("blue"));
        assertEquals("blue", value(udf).getValue());
        // Deleting the item that is the task's current value also clears that value, as the next
        // assert checks.
        s.deleteTaskUdflist(admin, "1", ids.get("blue"));
        assertEquals(Set.of("red", "lime"), list(udf).keySet());
        assertNull("the value went with its item", value(udf).getValue());

        s.setTaskUdfValue(admin, udf, "1", ids.get("green"));
        assertEquals("lime", value(udf).getValue());

        // The new caption and required flag must reach the UDF seen through the cached value, so
        // the update refreshes the cache too.
        s.updateTaskUdf(admin, udf, "Shade", "2", null, "1", "1", "0", null);
        assertEquals("Shade", value(udf).getUdf().getCaption());
        assertEquals(1, value(udf).getUdf().getRequired().intValue());
        s.deleteTaskUdf(admin, udf);
        assertNull(value(udf));
    }

    @Test
    public void aValueThatDoesNotParseKeepsTheOldOne() throws Exception {
        Udf s = new Udf();
        String udf = s.createTaskUdf(admin, "1", "Hours", "1", null, null, "0", 4, "1", "0", null);
        s.setTaskUdfValue(admin, udf, "1", "5");
        try {
            // "five" cannot be read as a number for this type 4 UDF, so the service throws and
            // must leave the stored 5 in place.
            s.setTaskUdfValue(admin, udf, "1", "five");
            fail();
        } catch (GranException e) { }
        // Reads the raw numeric column, so the check does not depend on how the cache formats the
        // value.
        assertEquals(5.0, ((Number) AdapterManager.getInstance().getFindAdapterManager().rows("select udfval_num from gr_udfval where udfval_udf = ?", udf).get(0)[0]).doubleValue(), 0);
    }

    @Test
    public void aSessionWithoutARoleOnTheTaskIsRefused() throws Exception {
        Udf s = new Udf();
        try {
            s.createTaskUdf(u, "1", "Size", "1", null, null, "0", 0, "1", "0", null);
            fail();
        } catch (AccessDeniedException e) { }
        // The same call succeeds for the admin session, so the refusal above came from the session
        // and not from the arguments.
        String udf = s.createTaskUdf(admin, "1", "Size", "1", null, null, "0", 0, "1", "0", null);
        try {
            s.deleteTaskUdf(u, udf);
            fail();
        } catch (AccessDeniedException e) { }
        assertNotNull(value(udf));
    }
}
