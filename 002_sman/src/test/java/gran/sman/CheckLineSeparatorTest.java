package gran.sman;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The text and number rules the export applies to the values it writes.
 */
public class CheckLineSeparatorTest {

    @Test
    public void textIsGivenTheTargetSeparatorAndLosesControlCodes() {
        CheckLineSeparator unix = new CheckLineSeparator("\n");
        assertEquals("a\nb\nc", unix.checkString("a\r\nb\r\nc"));
        assertEquals("  at the start and\tthe end  ", unix.checkString("\u0001 at the start and\tthe end \u001f"));

        CheckLineSeparator win = new CheckLineSeparator("\r\n");
        assertTrue(win.isBadString("a\nb"));
        assertFalse(win.isBadString("a\r\nb"));
        assertEquals("\r\na\r\nb\r\n", win.checkString("\na\r\nb\n"));
    }

    @Test
    public void numbersKeepTheirValue() {
        CheckLineSeparator ls = new CheckLineSeparator("\n");
        assertEquals("12", ls.fixInt("12.0"));
        assertEquals(0.25, Double.parseDouble(ls.fixInt("0.25")), 0);
        assertEquals(-3.5, Double.parseDouble(ls.fixInt("-3.5")), 0);
    }
}
