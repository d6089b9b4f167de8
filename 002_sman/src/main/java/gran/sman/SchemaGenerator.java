package gran.sman;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

/**
 * Turns a generic SQL script (.gsql) into the statements of one DBMS, then appends the inserts
 * that ExportData makes from an XML data file.
 *
 * The .gsql form, read line by line (UTF-8):
 * <ul>
 * <li>A line that starts with a DBMS marker, such as "%PGSQL% " or "%HSQL% ", is kept, without
 * the marker, only for the DBMS whose sgenName (in etc/dbms.xml) the marker names; other lines
 * are kept for every DBMS. A placeholder therefore never starts a line.</li>
 * <li>"#define %NAME% value" defines a placeholder: each later %NAME% in a statement becomes the
 * value. Types and functions that differ between DBMS are written as placeholders, defined on
 * marker lines; %NOW% (the current time) is also the value of data elements that carry a "now"
 * attribute in the XML file.</li>
 * <li>Blank lines and lines starting with "--" are skipped.</li>
 * <li>The other lines make up the statements; a statement ends with a line ending in ";", which
 * is dropped.</li>
 * <li>An "alter table" statement (a foreign key) is put after the inserts, so that the data loads
 * in any table order.</li>
 * </ul>
 * A placeholder left undefined is noted in errorlog, which the caller prints.
 */
public class SchemaGenerator {

    private static final Pattern MARKER = Pattern.compile("^%([A-Za-z0-9_]+)%\\s+(.*)$");
    private static final Pattern DEFINE = Pattern.compile("^#define\\s+(%[A-Za-z0-9_]+%)\\s+(.*)$");
    private static final Pattern PLACEHOLDER = Pattern.compile("%[A-Za-z0-9_]+%");

    /**
     * What the last getQueryCollection call found wrong, one line each; empty when nothing was.
     */
    public String errorlog = "";

    /**
     * The statements of gsqlFile for the DBMS sgenName, followed by one insert per row of xmlFile,
     * then the "alter table" statements of gsqlFile.
     */
    public Collection getQueryCollection(String gsqlFile, String xmlFile, String sgenName) throws Exception {
        errorlog = "";
        HashMap placeholders = new HashMap();
        ArrayList queries = new ArrayList();
        ArrayList keys = new ArrayList();
        StringBuffer statement = new StringBuffer();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(gsqlFile), "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                Matcher marker = MARKER.matcher(line);
                if (marker.matches()) {
                    if (!marker.group(1).equals(sgenName)) continue;
                    line = marker.group(2).trim();
                }
                Matcher define = DEFINE.matcher(line);
                if (define.matches()) {
                    placeholders.put(define.group(1), define.group(2).trim());
                } else if (line.length() > 0 && !line.startsWith("--")) {
                    statement.append(statement.length() > 0 ? "\n" : "").append(line);
                    if (line.endsWith(";")) {
                        statement.setLength(statement.length() - 1);
                        (statement.indexOf("alter table") == 0 ? keys : queries).add(substitute(statement.toString(), placeholders));
                        statement.setLength(0);
                    }
                }
            }
        } finally {
            in.close();
        }
        if (statement.length() > 0) {
            errorlog += gsqlFile + ": statement without ';' at the end: " + statement + "\n";
        }

        ExportData data = new ExportData(placeholders, Collections.singleton("%" + sgenName + "%"));
        SAXParserFactory.newInstance().newSAXParser().parse(new File(xmlFile), data);
        queries.addAll(data.lines);
        queries.addAll(keys);
        return queries;
    }

    private String substitute(String statement, Map placeholders) {
        for (Iterator it = placeholders.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            statement = statement.replace((String) e.getKey(), (String) e.getValue());
        }
        Matcher left = PLACEHOLDER.matcher(statement);
        while (left.find()) {
            errorlog += "undefined placeholder " + left.group() + " in: " + statement + "\n";
        }
        return statement;
    }

    /**
     * Makes a value safe inside a quoted SQL string literal: each quote is doubled.
     */
    public static String replace(String value) {
        return value.replace("'", "''");
    }
}
