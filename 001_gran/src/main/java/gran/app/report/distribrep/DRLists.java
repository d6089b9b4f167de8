/*
 * Holds, in one shared instance, the choices offered when building a distribution report: fields
 * to group by, values to aggregate and aggregate functions, each as a sorted map from key to label
 * in a given locale. Each setter replaces its map, so what every getter returns comes from the
 * last caller's locale and UDFs, and a getter returns null until its setter has run.
 */
package gran.app.report.distribrep;

import gran.app.I18n;
import gran.app.adapter.kernel.udf.UDFValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The class consists of distribution lists and content of theirs tags
 */

public class DRLists {

    /**
     * Created when the class loads; all callers share this one instance.
     */
    private static DRLists instance = new DRLists();

    private Map fields, values, functions;

    public static DRLists getInstance() {
        return instance;
    }

    /**
     * Fixed task fields come first, then UDFs of type 3 keyed as "_udf_" plus the UDF id, e.g. id
     * 12 gives "_udf_12", labelled with the UDF's caption.
     */
    public void setFields(String locale, Collection udfValues) throws Exception {
        fields = new TreeMap();
        fields.put("category", I18n.getString(locale, "ReportGenerator.java.CATEGORY"));
        fields.put("handler", I18n.getString(locale, "ReportGenerator.java.HANDLER"));
        fields.put("handler_status", I18n.getString(locale, "ReportGenerator.java.HANDLERSTATUS"));
        fields.put("priority", I18n.getString(locale, "ReportGenerator.java.PRIORITY"));
        fields.put("resolution", I18n.getString(locale, "ReportGenerator.java.RESOLUTION"));
        fields.put("status", I18n.getString(locale, "ReportGenerator.java.STATUS"));
        fields.put("submitter", I18n.getString(locale, "ReportGenerator.java.SUBMITTER"));
        fields.put("submitter_status", I18n.getString(locale, "ReportGenerator.java.SUBMITTERSTATUS"));

        // Udfs of type 3 can be used as distribution fields
        for ( Iterator iterator = udfValues.iterator(); iterator.hasNext(); ) {
            UDFValue udf = (UDFValue) iterator.next();
            if (udf.getUdf().getType().intValue() == 3)
                fields.put(new StringBuffer().append("_udf_").append(udf.getUdf().getId()).toString(),
                    udf.getUdf().getCaption());
        }
    }

    public Map getFields() {
        return fields;
    }

    public void setValues(String locale, Collection udfValues) throws Exception {
        // TreeMap sorts by key, so "_udf_" entries, starting with an underscore, come before
        // lowercase fixed keys such as "abudget".
        values = new TreeMap();
        values.put("abudget", I18n.getString(locale, "ReportGenerator.java.ABUDGET"));
        values.put("budget", I18n.getString(locale, "ReportGenerator.java.BUDGET"));
        values.put("msgcount", I18n.getString(locale, "ReportGenerator.java.MESSAGECOUNT"));
        values.put("taskcount", I18n.getString(locale, "ViewReport.inc.TASKCOUNT"));

        // Udfs of type 4 or 1 can be used as aggregated values
        for ( Iterator iterator = udfValues.iterator(); iterator.hasNext(); ) {
            UDFValue udf = (UDFValue) iterator.next();
            // A UDF of type 4 or 1 is added with the same key format as in setFields.
            if (udf.getUdf().getType().intValue() == 4 ||
                udf.getUdf().getType().intValue() == 1)
                values.put(new StringBuffer().append("_udf_").append(udf.getUdf().getId()).toString(),
                    udf.getUdf().getCaption());
        }
    }

    public Map getValues() {
        return values;
    }

    public void setFunctions(String locale) throws Exception {
        // Only these four functions; their keys avg, max, min and sum are kept in that
        // alphabetical order.
        functions = new TreeMap();
        functions.put("avg", I18n.getString(locale, "ViewReport.inc.AVG"));
        functions.put("max", I18n.getString(locale, "ViewReport.inc.MAX"));
        functions.put("min", I18n.getString(locale, "ViewReport.inc.MIN"));
        functions.put("sum", I18n.getString(locale, "ViewReport.inc.SUM"));
    }

    public Map getFunctions() {
        return functions;
    }

    /**
     * Private constructor to prohibit direct calling
     */
    private DRLists() {}
}
