package gran.tools;

/**
 * Escapes text before it is stored and undoes the escaping when it is shown.
 */
public class BaseWrapper {

    /**
     * Replaces &amp;, &lt;, &gt; and &quot; by their HTML entities. A null text gives null.
     */
    public static String encodeString(final String text) {
        if ( text==null ) return null;
        final StringBuffer ret=new StringBuffer(text.length());
        for ( int i=0; i<text.length(); i++ ) {
            final char c=text.charAt(i);
            switch ( c ) {
                case '&': ret.append("&amp;"); break;
                case '<': ret.append("&lt;"); break;
                case '>': ret.append("&gt;"); break;
                case '"': ret.append("&quot;"); break;
                default: ret.append(c);
            }
        }
        return ret.toString();
    }

    /**
     * The inverse of encodeString; &amp;amp; is turned back last. A null text gives null.
     */
    public static String decodeString(final String text) {
        if ( text==null ) return null;
        return text.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }

}
