package gran.secured;

import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Filter;

/**
 * A saved filter as one session sees it: its name unless it is private to an owner the session
 * does not manage.
 */
public class SecuredFilterBean extends Secured {
    private String id;
    private String name;
    private String ownerId;

    public SecuredFilterBean(Filter f, SessionContext sc) throws GranException {
        this.id = f.getId();
        this.sc = sc;
        this.ownerId = f.getOwner() != null ? f.getOwner().getId() : null;
        if (f.getPriv() == null || f.getPriv().intValue() == 0 || sc.allowedByUser(ownerId)) this.name = f.getName();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** the filter's stored values (gr_fvalue), by key */
    public FValue getFValue() throws GranException {
        FValue fv = new FValue();
        for (Object[] row : AdapterManager.getInstance().getFindAdapterManager().rows("select fvalue_key, fvalue_value from gr_fvalue where fvalue_filter=?", id))
            fv.put((String) row[0], row[1]);
        return fv;
    }

    /** the session manages the filter's owner */
    public boolean canUpdate() throws GranException {
        return sc.allowedByUser(ownerId);
    }

    public int compareTo(Object o) {
        SecuredFilterBean f = (SecuredFilterBean) o;
        return compare(id, name, f.getId(), f.getName());
    }
}
