package gran.tools.formatter;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Turns hours and minutes typed apart into a number of hours, and prints a number of hours.
 */
public class HourFormatter {

    private final String hrs;
    private final String mns;

    public HourFormatter(final String hrs, final String mns) {
        this.hrs=hrs;
        this.mns=mns;
    }

    /**
     * The hours plus the minutes over 60. A null or empty part counts as 0; a part that is no
     * number throws NumberFormatException.
     */
    public Double DoubleValue() {
        return Double.valueOf(value(hrs)+value(mns)/60d);
    }

    private static double value(final String s) {
        if ( s==null || s.trim().length()==0 ) return 0d;
        return Double.parseDouble(s.trim());
    }

    /**
     * Prints the hours by a MessageFormat pattern with {0} the whole hours and {1} the remaining
     * minutes, rounded: "{0}:{1,number,00}" prints 2.5 as "2:30". Null gives an empty text.
     */
    public static String format(final Double hours, final String format) {
        return format(hours, format, Locale.getDefault());
    }

    /** The same, with the number formats of the locale. */
    public static String format(final Double hours, final String format, final Locale locale) {
        if ( hours==null ) return "";
        final long minutes=Math.round(Math.abs(hours.doubleValue())*60d);
        final String ret=new MessageFormat(format, locale).format(new Object[] { Long.valueOf(minutes/60), Long.valueOf(minutes%60) });
        return hours.doubleValue()<0 && minutes>0 ? "-"+ret : ret;
    }

}
