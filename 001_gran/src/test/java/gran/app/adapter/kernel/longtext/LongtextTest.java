/*
 * Runs BaseLongtextAdapter through a LongtextAdapterManager built by hand over a list holding just
 * that adapter. Rows in gr_longtext are counted over a separate JDBC connection to see how a text
 * is stored as a master record plus records that reference it.
 */
package gran.app.adapter.kernel.longtext;

import static org.junit.Assert.*;

import gran.sman.TestDatabase;
import gran.exception.GranException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Long texts stored by BaseLongtextAdapter through its manager, as the adapter manager joins them.
 */
public class LongtextTest {

    @BeforeClass
    public static void database() throws Exception {
        TestDatabase.create("PGSQL");
    }

    /** the records stored under id: the master and those referencing it */
    private static int records(String id) throws Exception {
        // A separate plain connection, so the counts come from the table itself.
        try (Connection c = DriverManager.getConnection(TestDatabase.url, "postgres", "")) {
            PreparedStatement st = c.prepareStatement("select count(*) from gr_longtext where longtext_id=? or longtext_reference=?");
            st.setString(1, id);
            st.setString(2, id);
            ResultSet rs = st.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void textsAreStoredReadWholeAndRemoved() throws Exception {
        ArrayList adapters = new ArrayList();
        adapters.add(new BaseLongtextAdapter());
        LongtextAdapterManager manager = new LongtextAdapterManager(adapters);

        StringBuilder b = new StringBuilder();
        // Appends numbers until there are at least 4500 characters, then cuts to exactly 4500; the
        // changing numbers make every stretch different, so pieces joined in the wrong order would
        // fail the equality check.
        for (int i = 0; b.length() < 4500; i++) b.append(i).append(' ');
        String text = b.substring(0, 4500);
        String id = manager.createLongtext(text);
        // 4500 characters are kept as three records, a master and two referencing it, and reading
        // joins them back into the original text.
        assertEquals(3, records(id));
        assertEquals(text, manager.getLongtext(id));
        manager.removeLongtext(id);
        assertEquals(0, records(id));
        try {
            // Reading a removed id must throw GranException rather than return any text.
            manager.getLongtext(id);
            fail("a removed text is read");
        } catch (GranException e) {
        }

        String shortText = "under 2000 characters";
        id = manager.createLongtext(shortText);
        // A short text fits in the master record alone.
        assertEquals(1, records(id));
        assertEquals(shortText, manager.getLongtext(id));
        manager.removeLongtext(id);
        assertEquals(0, records(id));
    }
}
