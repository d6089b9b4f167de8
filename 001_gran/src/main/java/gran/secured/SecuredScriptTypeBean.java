/*
 * Wraps a ScriptType for a session, copying id and name with no sight check, and exports them as a
 * SOAP bean with the name decoded.
 */
package gran.secured;

import com.vallalio.soap.bean.ScriptTypeBean;

import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.ScriptType;
import gran.tools.BaseWrapper;

public class SecuredScriptTypeBean extends Secured {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Orders by the inherited compare over id and name; the cast fails for an argument of any
     * other class.
     */
    public int compareTo(Object o) {
        SecuredScriptTypeBean m = (SecuredScriptTypeBean) o;
        return compare(this.id, this.name, m.getId(), m.getName());
    }


    /**
     * No ownership or workflow is consulted here, so every session gets true.
     */
    public boolean canUpdate() throws GranException {
        return true;
    }

    public ScriptTypeBean getSOAP() throws GranException {
        ScriptTypeBean bean = new ScriptTypeBean();
        bean.setId(id);
        bean.setName(BaseWrapper.decodeString(name));
        return bean;
    }

    public SecuredScriptTypeBean(ScriptType st, SessionContext sc) {
        this.id = st.getId();
        this.name = st.getName();
        this.sc = sc;
    }
}
