package gran.tools.formatter;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Prints and reads dates in a user's time zone and locale, in the locale's short date and time
 * form.
 */
public class DateFormatter {

    private final TimeZone timeZone;
    private final Locale locale;

    /**
     * A null time zone or locale means the default one.
     */
    public DateFormatter(final String timezone, final String locale) {
        this.timeZone=timezone==null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
        this.locale=toLocale(locale);
    }

    /**
     * The short date and time of the timestamp; null gives null.
     */
    public String parse(final Timestamp time) {
        if ( time==null ) return null;
        return format(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)).format(time);
    }

    /**
     * Reads a short date and time, or a short date alone, which means its midnight. The whole text
     * must match strictly.
     */
    public Timestamp parse(final String text) throws ParseException {
        final String s=text==null ? "" : text.trim();
        Date date=parse(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale), s);
        if ( date==null )
            date=parse(DateFormat.getDateInstance(DateFormat.SHORT, locale), s);
        if ( date==null )
            throw new ParseException(new StringBuffer("Unparseable date: \"").append(text).append('"').toString(), 0);
        return new Timestamp(date.getTime());
    }

    private DateFormat format(final DateFormat df) {
        df.setTimeZone(timeZone);
        df.setLenient(false);
        return df;
    }

    /// null unless the format reads the whole text
    private Date parse(final DateFormat df, final String text) {
        final ParsePosition pos=new ParsePosition(0);
        final Date date=format(df).parse(text, pos);
        return pos.getIndex()==text.length() ? date : null;
    }

    /**
     * Reads "en", "en_US" or "en_US_variant"; null or an empty text gives the default locale.
     */
    public static Locale toLocale(final String locale) {
        if ( locale==null || locale.trim().length()==0 ) return Locale.getDefault();
        final String[] parts=locale.trim().split("_", 3);
        if ( parts.length==1 ) return new Locale(parts[0]);
        if ( parts.length==2 ) return new Locale(parts[0], parts[1]);
        return new Locale(parts[0], parts[1], parts[2]);
    }

}
