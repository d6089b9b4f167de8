package gran.secured;

import gran.app.adapter.AdapterManager;
import gran.exception.GranException;
import gran.model.Script;
import gran.model.Udf;
import gran.model.Udflist;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A UDF as one session sees it. The subclasses set the ids and the session, and call init with
 * the UDF when the session may see its owner; until then only the ids are known.
 */
public abstract class SecuredUDFBean extends Secured {
    protected String udfId;
    protected String udfSourceId;
    private String caption;
    private Integer order;
    private String def;
    private boolean required;
    private boolean visible;
    private boolean mail;
    private Integer type;
    private Script script;
    /** the list values of a list UDF (type 3), by id */
    private HashMap ul;

    protected void init(Udf u) throws GranException {
        caption = u.getCaption();
        order = u.getOrder();
        def = u.getDef();
        required = flag(u.getRequired());
        visible = flag(u.getVisible());
        mail = flag(u.getMail());
        type = u.getType();
        script = u.getScript();
        if (type != null && type.intValue() == 3) {
            ul = new HashMap();
            for (Iterator it = AdapterManager.getInstance().getFindAdapterManager().query("from l in class gran.model.Udflist where l.udf.id=?", udfId).iterator(); it.hasNext();) {
                Udflist l = (Udflist) it.next();
                ul.put(l.getId(), l.getVal());
            }
        }
    }

    private static boolean flag(Integer i) {
        return i != null && i.intValue() != 0;
    }

    public String getId() {
        return udfId;
    }

    public String getCaption() {
        return caption;
    }

    public Integer getOrder() {
        return order;
    }

    public String getDefault() {
        return def;
    }

    public boolean required() {
        return required;
    }

    public boolean visible() {
        return visible;
    }

    public boolean mail() {
        return mail;
    }

    public Integer getType() {
        return type;
    }

    /** the script that computes the UDF's value, or null */
    public SecuredScriptBean getScript() throws GranException {
        return script != null ? new SecuredScriptBean(script, sc) : null;
    }

    public String getScriptId() {
        return script != null ? script.getId() : null;
    }

    public HashMap getUL() {
        return ul;
    }

    public int compareTo(Object o) {
        SecuredUDFBean u = (SecuredUDFBean) o;
        return compare(udfId, caption, u.getId(), u.getCaption());
    }
}
