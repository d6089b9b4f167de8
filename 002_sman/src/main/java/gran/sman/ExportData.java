/*
 * Turns an XML data document into SQL insert statements, one per row, collected in lines. As a SAX
 * handler, startElement and endElement track the current table, row and data element, and
 * characters gathers a data element's text. fillData then appends the column name and the
 * formatted value. The column list is built only from a table's first row, so every row of a table
 * must list the same columns in the same order. How values are written depends on the DBMS markers
 * in definitions and on the %NOW% entry in placeholders, both passed to the constructor.
 */
package gran.sman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExportData extends DefaultHandler implements ContentHandler {

/* this class supports fast exporting data on different DBMS
 * some things are specific for different DBMS
 * working table in this case supports only:
 *   query for inserting row in the so defined table
 */

        public ArrayList lines;

        /**
         * Output statements in document order, one added in endElement for each closed row.
         */
        private HashMap placeholders;
        private Collection definitions;

        private String tablename;
        /**
         * Comma-separated column list, built while firstrow is true and reused for every later row
         * of the same table.
         */
        private String leftQuery;
        /**
         * Comma-separated value list of the current row, reset at each row start.
         */
        private String rightQuery;
        /**
         * True only inside a data element, so characters ignores text between elements.
         */
        private boolean begindata;
        /**
         * Stays true until the first row of the current table closes.
         */
        private boolean firstrow;
        /**
         * True until the first data element of the current row closes; it decides whether a comma
         * goes before the next entry.
         */
        private boolean firstcolumn;
        private String column;
        private String type;
        private String now;
        private StringBuffer buf;

        public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException{
                if (qName.equals("table")){
                        tablename = attrs.getValue("name");
                        firstrow = true;
                        leftQuery = "";
                }else if (qName.equals("row")){
                        firstcolumn = true;
                        rightQuery = "";
                }else if (qName.equals("data")){
                        begindata = true;
                        column = attrs.getValue("name");
                        if(attrs.getIndex("type") != -1)
                                type = attrs.getValue("type");
                        else
                                type = null;
                        if(attrs.getIndex("now") != -1)
                                now = attrs.getValue("now");
                        else
                                now = null;
                        buf = new StringBuffer();
                }
        }

        public void endElement(String namespaceURI, String sName, String qName) throws SAXException{
                if (qName.equals("table")){
                        tablename = null;
                        leftQuery = null;
                }else if (qName.equals("row")){
                        // For table t with a row holding data a = x and data b = 5 of type num,
                        // this gives insert into t (a, b) values ('x', 5), provided
                        // SchemaGenerator.replace leaves x and 5 unchanged.
                        lines.add((new StringBuffer()).append("insert into ").
                                append(tablename).append(" (").
                                append(leftQuery).append(") values (").
                                append(rightQuery).append(')').toString());
                        firstrow = false;
                        rightQuery = null;
                }else if (qName.equals("data")){
                        // The value is formatted only here, once the whole text is known, because
                        // characters may deliver it in several pieces.
                        fillData(buf.toString());
                        begindata = false;
                        firstcolumn = false;
                        column = null;
                        type = null;
                        now = null;
                }
        }

        /* very simple parser for client data */
        private final void fillData(String value){
                if(firstrow)
                        leftQuery = (new StringBuffer().append(leftQuery)).append(firstcolumn ? "" : ", ").append(column).toString();
                rightQuery = (new StringBuffer().append(rightQuery)).append(firstcolumn ? "" : ", ").toString();
                String val = "";
                // With a now attribute the element text is ignored and the %NOW% placeholder value
                // is written instead, without quoting or null handling.
                if(now != null){
                        /* this data until contains as substitute "now timestamp" */
                        rightQuery = (new StringBuffer().append(rightQuery)).append((String) placeholders.get("%NOW%")).toString();
                        return;
                }else{
                        boolean istime = false;
                        boolean isstring = true;
                        // num writes the value without quotes, date and timestamp use the time
                        // formats below, and any other or missing type is quoted as a string.
                        if(type != null){
                                if(type.equals("num"))
                                        isstring = false;
                                else if(type.equals("date"))
                                        istime = true;
                                else if(type.equals("timestamp"))
                                        istime = true;
                        }
                        if(istime){
                                // Each DBMS marker has its own conversion. The checks do not stop
                                // at a match, so with several markers the last one here wins, and
                                // with none val stays empty.
                                if(definitions.contains("%ORACLE%"))
                                        val = (new StringBuffer("TO_DATE('")).append(SchemaGenerator.replace(value)).append("', 'YYYY-MM-DD HH24:MI:SS')").toString();
                                if(definitions.contains("%DB2%"))
                                        val = (new StringBuffer("timestamp('")).append(SchemaGenerator.replace(value)).append("')").toString();
                                if(definitions.contains("%PGSQL%"))
                                        val = (new StringBuffer("to_timestamp('")).append(SchemaGenerator.replace(value)).append("', 'YYYY-MM-DD HH24:MI:SS')").toString();
                                if(definitions.contains("%HSQL%"))
                                        val = (new StringBuffer("'")).append(SchemaGenerator.replace(value)).append('\'').toString();
                                if(definitions.contains("%FIREBIRD%"))
                                        val = (new StringBuffer("CAST('")).append(SchemaGenerator.replace(value)).append("' AS TIMESTAMP)").toString();
                                if(definitions.contains("%MSSQL%"))
                                        val = (new StringBuffer("CONVERT(DATETIME,'")).append(SchemaGenerator.replace(value)).append("', 120)").toString();
                                // A literal null, in any letter case, becomes SQL NULL and
                                // overrides the conversion above.
                                if(value.toLowerCase().equals("null"))
                                        val = "NULL";
                        }else{
                                val = value.toLowerCase().equals("null") ? "NULL" : isstring ?
                                        (new StringBuffer().append("'").append(SchemaGenerator.replace(value)).append("'").toString())
                                        : SchemaGenerator.replace(value);
                        }
                        rightQuery = (new StringBuffer().append(rightQuery)).append(val).toString();
                }
        }

        public void characters(char[] ch, int start, int length) throws SAXException{
                if (begindata)
                     buf.append(ch, start, length);
        }

        /**
         * lines starts empty, and one instance keeps adding to it for every table it parses.
         */
        ExportData(HashMap ph, Collection definitions){
            lines = new ArrayList();
            placeholders = ph;
            this.definitions = definitions;
            begindata = false;
        }
}
