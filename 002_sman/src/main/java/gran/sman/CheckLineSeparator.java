/*
 * Normalizes text to one chosen line separator and clears control characters. The constructor
 * records whether the separator is LF or CRLF. isBadString detects the other convention, fixString
 * rewrites it, and checkString chains these with fixChars. For any other separator neither flag is
 * set, so fixString returns its input unchanged and only fixChars has an effect.
 */
package gran.sman;

public class CheckLineSeparator{

    /**
     * Fixed-point scale for fixInt: non-integral values are written as a rounded count of 10^-10
     * units.
     */
    private static long PREC = 10;
    private String sep;
    private boolean isUnix;
    private boolean isWin;

    private final void setLineSeparator (String separator) {
	sep = separator;
	if (sep.equals("\n")) {
	    isUnix = true;
	    isWin = false;
	} else if (sep.equals("\r\n")) {
	    isUnix = false;
	    isWin = true;
	} else {
	    isUnix = false;
	    isWin = false;
	}
    }

    public boolean isBadString (String buf) {
	if (isUnix) {
	    if ( !(buf.indexOf("\r\n") == -1) )
		return true;
	    else
		return false;
	} else if (isWin) {
	    // Each pass resumes just after the previous line feed, and the loop ends only through a
	    // return.
	    for (int index = 0; ; index = buf.indexOf("\n", index) + 1) {
		if (buf.indexOf("\n", index) == -1)
		    return false;
		// a line feed not preceded by a carriage return is a bad separator
		if (buf.indexOf("\n", index) == 0 || !(buf.substring(buf.indexOf("\n", index)-1, buf.indexOf("\n", index)).equals("\r")))
		    return true;
	    }
	} else
	    return false;
    }

    public String fixString (String buf) {
	StringBuffer lines = new StringBuffer(buf);
	String tmp = lines.toString();
	if (isUnix) {
	    while(tmp.indexOf("\r\n") > -1) {
		lines = lines.replace(tmp.indexOf("\r\n"), tmp.indexOf("\r\n")+2, "\n");
		tmp = lines.toString();}
	} else if (isWin){
	    // A replacement puts CR at the old LF position and shifts the LF one place right. The next
	    // search starts past that LF, so each line feed is handled once.
	    for (int index = 0; ; index = tmp.indexOf("\n", index) + 1) {
		if (tmp.indexOf("\n", index) == -1)
		    break;
		if (tmp.indexOf("\n", index) == 0 || !(tmp.substring(tmp.indexOf("\n", index)-1, tmp.indexOf("\n", index)).equals("\r"))) {
		    lines = lines.replace(tmp.indexOf("\n", index), tmp.indexOf("\n", index)+1, "\r\n");
		    tmp = lines.toString();
		}
	    }
	}
	return lines.toString();
    }

    public String checkString (String buf) {
		if (isBadString(buf)) {
	  	    return fixChars(fixString(buf));
		} else { 
			return fixChars(buf);
	    }
    }
    public String fixChars(String buf){
		for (int i = 0; i< 32; i++) {
	   	    // LF, CR and tab (code 9) are kept; every other code below 32 becomes a space.
	   	    if (!(((char)i == '\n') || ((char) i == '\r') || (i == 9))) {                   
 		        if (buf.indexOf((char) i) != -1) {
		    	    buf = buf.replace((char) i, ' ');
		        }
		    }
 	    }
	    return buf;
    }

    public String fixInt (String buf) {
	// A string ending in .0 loses the suffix, so 3.0 gives 3. Otherwise 1.5 gives round(1.5 *
	// 10^10) and returns 15000000000E-10.
	if ( buf.substring(buf.length()-2, buf.length()).equals(".0") )
	    return buf.substring(0, buf.length()-2);
	else {
	    Double aux = new Double(buf);
	    return 	new StringBuffer().append(Math.round(aux.doubleValue()*Math.pow(10, PREC))).append("E-").append(PREC).toString();
	}
    }

    public CheckLineSeparator() {
	setLineSeparator(System.getProperty("line.separator"));
    }

    public CheckLineSeparator(String separator) {
	setLineSeparator(separator);
    }
	    

}
