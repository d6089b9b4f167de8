package gran.app.report;

import dori.jasper.engine.JRDataSource;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRField;

/**
 * Rows of Object[], such as a query gives, read by field name: element i of a row is the value of
 * keys[i]. A key past the end of the row answers null.
 */
public class HibernateQueryResultDataSource implements JRDataSource {
    private final Iterator rows;
    private final List keys;
    private Object[] row;

    public HibernateQueryResultDataSource(List rows, String[] keys) {
        this.rows = rows.iterator();
        this.keys = Arrays.asList(keys);
    }

    public boolean next() {
        row = rows.hasNext() ? (Object[]) rows.next() : null;
        return row != null;
    }

    public Object getFieldValue(JRField field) {
        int i = keys.indexOf(field.getName());
        return i >= 0 && i < row.length ? row[i] : null;
    }
}
