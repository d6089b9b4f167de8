package gran.tools;

/**
 * Tests for missing values.
 */
public class Null {

    /**
     * True when the text is neither null nor blank.
     */
    public static boolean isNotNull(final String text) {
        return text!=null && text.trim().length()>0;
    }

}
