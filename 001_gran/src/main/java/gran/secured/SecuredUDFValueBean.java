package gran.secured;

import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.udf.UDFValue;
import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Udf;
import gran.model.Udfsource;
import gran.tools.BaseWrapper;
import gran.tools.formatter.DateFormatter;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.HashMap;

import freemarker.template.Configuration;
import freemarker.template.Template;

/**
 * The value of a UDF on a task or user, as the session reads it.
 */
public class SecuredUDFValueBean extends Secured {
    private final Udf udf;
    private final Object value;

    public SecuredUDFValueBean(UDFValue v, SessionContext sc) throws GranException {
        this.udf = v.getUdf();
        this.value = v.getValue();
        this.sc = sc;
    }

    public String getId() {
        return udf.getId();
    }

    public String getCaption() {
        return udf.getCaption();
    }

    /**
     * The value printed for the session: numbers of type 1 and dates in its locale and time zone,
     * the rest as stored; "" for none. A UDF with a script has the script's output, the script
     * being a FreeMarker template over the task ("task").
     */
    public String getString(SecuredTaskBean task) throws GranException {
        if (udf.getScript() != null) {
            try {
                String text = AdapterManager.getInstance().getLongtextAdapterManager().getLongtext(udf.getScript().getLongtext().getId());
                HashMap<String, Object> model = new HashMap<String, Object>();
                model.put("task", task);
                StringWriter out = new StringWriter();
                new Template(udf.getId(), new StringReader(BaseWrapper.decodeString(text)), new Configuration(Configuration.VERSION_2_3_0)).process(model, out);
                return out.toString();
            } catch (GranException e) {
                throw e;
            } catch (Exception e) {
                throw new GranException(e);
            }
        }
        if (value == null) return "";
        if (value instanceof Timestamp) return new DateFormatter(sc.getTimezone(), sc.getLocale()).parse((Timestamp) value);
        if (value instanceof Double && udf.getType().intValue() == 1)
            return NumberFormat.getNumberInstance(DateFormatter.toLocale(sc.getLocale())).format(value);
        return value.toString();
    }

    /** the session may change the UDF's owner: the task or workflow's task by the ACL, or the user */
    public boolean canUpdate() throws GranException {
        Udfsource s = udf.getUdfsource();
        if (s.getUser() != null) return sc.allowedByUser(s.getUser().getId());
        return sc.allowedByACL(s.getTask() != null ? s.getTask().getId() : s.getWorkflow().getTask().getId());
    }

    public int compareTo(Object o) {
        SecuredUDFValueBean u = (SecuredUDFValueBean) o;
        return compare(getId(), getCaption(), u.getId(), u.getCaption());
    }
}
