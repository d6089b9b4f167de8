/*
 * Wraps one Script record for a session, keeping its name, description, type and longtext link
 * only when the session's userOnSight check passes for the script's owner; otherwise the owner id
 * is cleared too. The owner, its update right and the script body are fetched on demand rather
 * than stored. The body is read through the longtext adapter manager by longtextId alone, without
 * the session id that the owner lookup passes.
 */
package gran.secured;

import com.vallalio.soap.bean.ScriptBean;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Script;
import gran.tools.BaseWrapper;

public class SecuredScriptBean extends Secured {
    private String name;
    private String description;
    private String id;
    private String ownerId;
    private String longtextId;
    private String scriptTypeId;
    private String scriptTypeName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int compareTo(Object o) {
        SecuredScriptBean m = (SecuredScriptBean) o;
        return compare(this.id, this.name, m.getId(), m.getName());
    }

    public SecuredUserBean getOwner() throws GranException {
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findUserById(this.getSecure().getId(), this.getOwnerId());

    }

    public boolean canUpdate() throws GranException {
        return getOwner().canUpdate();
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getLongtextId() {
        return longtextId;
    }

    public String getScriptTypeId() {
        return scriptTypeId;
    }

    public String getScriptTypeName() {
        return scriptTypeName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the script text by longtextId; for a hidden script or one with no longtext this id
     * is null.
     */
    public String getScript() throws GranException {
        return AdapterManager.getInstance().getLongtextAdapterManager().getLongtext(this.getLongtextId());
    }

    /**
     * Name, description and type name pass through BaseWrapper.decodeString; the ids go out
     * unchanged.
     */
    public ScriptBean getSOAP() throws GranException {
        ScriptBean bean = new ScriptBean();
        bean.setDescription(BaseWrapper.decodeString(description));
        bean.setId(id);
        bean.setLongtextId(longtextId);
        bean.setName(BaseWrapper.decodeString(name));
        bean.setOwnerId(ownerId);
        bean.setScriptTypeId(scriptTypeId);
        bean.setScriptTypeName(BaseWrapper.decodeString(scriptTypeName));
        return bean;
    }

    /**
     * The owner id must be taken first since the sight check is made on it; the type is only read
     * inside the check.
     */
    public SecuredScriptBean(Script script, SessionContext sc) throws GranException {
        this.id = script.getId();
        this.sc = sc;
        this.ownerId = script.getOwner().getId();
        if (sc.userOnSight(this.ownerId)) {
            this.name = script.getName();
            this.longtextId = script.getLongtext() != null ? script.getLongtext().getId() : null;
            this.scriptTypeId = script.getType().getId();
            this.scriptTypeName = script.getType().getName();
            this.description = script.getDescription();
        } else this.ownerId = null;
    }
}
