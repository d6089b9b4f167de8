/*
 * Pins down BaseWrapper's escaping, DateFormatter's printing and reading in a zone and locale, and
 * HourFormatter's conversion between hours and minutes.
 */
package gran.tools;

import static org.junit.Assert.*;

import gran.tools.formatter.DateFormatter;
import gran.tools.formatter.HourFormatter;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Locale;

import org.junit.Test;

/**
 * The rules of the text, date and hour helpers that the services, adapters and reports rely on.
 */
public class ToolsTest {

    @Test
    public void storedTextIsEscapedAndShownAsTyped() {
        // The typed text already holds "&lt;", so the test shows that "&" is escaped as well and
        // that decoding gives back exactly what was typed; apostrophes stay as they are.
        String typed = "<b>\"Tom\" & Jerry's</b> &lt;";
        String stored = BaseWrapper.encodeString(typed);
        assertEquals("&lt;b&gt;&quot;Tom&quot; &amp; Jerry's&lt;/b&gt; &amp;lt;", stored);
        assertEquals(typed, BaseWrapper.decodeString(stored));
        assertNull(BaseWrapper.encodeString(null));
        assertNull(BaseWrapper.decodeString(null));
    }

    @Test
    public void datesArePrintedAndReadInTheUsersZoneAndLocale() throws Exception {
        Timestamp t = Timestamp.valueOf("2024-03-05 13:45:00");
        DateFormatter here = new DateFormatter("GMT", "en_US");
        String printed = here.parse(t);
        // 13:45 printed in GMT and read in GMT+01:00 means 12:45 GMT, one hour earlier.
        assertEquals(t.getTime() - 60 * 60 * 1000, new DateFormatter("GMT+01:00", "en_US").parse(printed).getTime());
        assertFalse(printed.equals(new DateFormatter("GMT", "de_DE").parse(t)));
        // With no zone, the part before the first comma is the date alone, which reads back as
        // midnight.
        assertEquals(Timestamp.valueOf("2024-03-05 00:00:00").getTime(),
                new DateFormatter(null, "en_US").parse(new DateFormatter(null, "en_US").parse(t).split(",")[0]).getTime());
        assertNull("hidden dates are null", here.parse((Timestamp) null));
        try {
            // Month 13 does not exist, so reading must throw ParseException rather than roll over
            // into another year.
            here.parse("13/45/2024");
            fail("a date that does not exist is read");
        } catch (ParseException e) {
        }
        assertEquals(Locale.GERMANY, DateFormatter.toLocale("de_DE"));
    }

    @Test
    public void hoursAndMinutesMakeHoursAndPrintBack() {
        assertEquals(2.5, new HourFormatter("2", "30").DoubleValue(), 0);
        assertEquals("nothing typed is no time", 0.0, new HourFormatter("", null).DoubleValue(), 0);
        assertEquals("2:30", HourFormatter.format(2.5, "{0}:{1,number,00}"));
        // 2.999 hours rounds to 3:00, not to 2:60.
        assertEquals("3:00", HourFormatter.format(2.999, "{0}:{1,number,00}"));
        assertEquals("hidden budgets are null", "", HourFormatter.format(null, "{0}:{1,number,00}"));
    }
}
