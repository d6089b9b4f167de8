package gran.app.adapter.external.prstatus;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.exception.GranException;
import gran.model.Prstatus;
import gran.secured.SecuredPrstatusBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The roles (prstatus), which form a tree by their parent, as a session sees them.
 */
public class SecuredPrstatusAdapterManager {

    /** the roles whose parent is the given one, by name */
    public ArrayList getChildrenPrstatusList(String sessionId, String prstatusId) throws GranException {
        SessionContext sc = SessionManager.getInstance().getSessionContext(sessionId);
        ArrayList l = new ArrayList();
        for (Iterator it = AdapterManager.getInstance().getFindAdapterManager().query("from p in class gran.model.Prstatus where p.parent.id=? order by p.name", prstatusId).iterator(); it.hasNext();)
            l.add(new SecuredPrstatusBean((Prstatus) it.next(), sc));
        return l;
    }

    /** the roles below the given one at every level, each followed by those below it */
    public ArrayList getAllChildrenPrstatusList(String sessionId, String prstatusId) throws GranException {
        ArrayList l = new ArrayList();
        for (Iterator it = getChildrenPrstatusList(sessionId, prstatusId).iterator(); it.hasNext();) {
            SecuredPrstatusBean p = (SecuredPrstatusBean) it.next();
            l.add(p);
            l.addAll(getAllChildrenPrstatusList(sessionId, p.getId()));
        }
        return l;
    }
}
