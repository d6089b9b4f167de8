/*
 * Wraps one Prstatus record for a session: id and name are always copied, while the parent link is
 * kept only when the session's userOnSight check passes for the record's user, and otherwise the
 * user id is dropped. The user, the parent and the children are not stored but fetched through
 * adapter managers on each call, keyed by the session's id, and canUpdate defers to the fetched
 * user.
 */
package gran.secured;

import com.vallalio.soap.bean.PrstatusBean;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Prstatus;
import gran.tools.BaseWrapper;

import java.util.ArrayList;

public class SecuredPrstatusBean extends Secured implements Comparable {
    private String id;
    private String name;
    private String userId;
    private String parentId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SecuredUserBean getUser() throws GranException {
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findUserById(this.getSecure().getId(), this.userId);
    }

    public int compareTo(Object o) {
        SecuredPrstatusBean m = (SecuredPrstatusBean) o;
        return compare(this.id, this.name, m.getId(), m.getName());
    }

    public boolean canUpdate() throws GranException {
        return getUser().canUpdate();
    }

    public SecuredPrstatusBean getParent() throws GranException {
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findPrstatusById(this.getSecure().getId(), this.parentId);

    }

    public ArrayList getChildren() throws GranException {
        return AdapterManager.getInstance().getSecuredPrstatusAdapterManager().getChildrenPrstatusList(this.getSecure().getId(), this.getId());

    }

    /**
     * Fetches the whole child list just to test it; both a null list and an empty one count as no
     * children.
     */
    public boolean hasChildren() throws GranException {
        ArrayList ch = getChildren();
        return !(ch == null || ch.size() == 0);
    }


    public PrstatusBean getSOAP() throws GranException {
        PrstatusBean bean = new PrstatusBean();
        bean.setId(id);
        bean.setName(BaseWrapper.decodeString(name));
        bean.setParentId(parentId);
        bean.setUserId(userId);
        return bean;
    }

    public String getUserId() {
        return userId;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * userId is read before the sight check because the check itself needs it; on failure it is
     * set to null, so getUser later looks up a null id and parentId stays null.
     */
    public SecuredPrstatusBean(Prstatus prstatus, SessionContext secure) throws GranException {
        this.id = prstatus.getId();
        this.sc = secure;
        this.userId = prstatus.getUser() != null ? prstatus.getUser().getId() : null;
        this.name = prstatus.getName();
        if (sc.userOnSight(userId)) {
            this.parentId = prstatus.getParent() != null ? prstatus.getParent().getId() : null;
        } else
            userId = null;
    }
}
