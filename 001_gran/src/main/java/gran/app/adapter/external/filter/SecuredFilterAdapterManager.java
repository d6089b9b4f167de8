package gran.app.adapter.external.filter;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionManager;
import gran.exception.GranException;
import gran.secured.SecuredFilterBean;

/**
 * The saved task filters, as a session sees them.
 */
public class SecuredFilterAdapterManager {

    /** the filter, whose getFValue gives its stored values */
    public SecuredFilterBean getFValue(String sessionId, String filterId) throws GranException {
        SessionManager.getInstance().check(getClass(), "getFValue", sessionId, "filterId", filterId);
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findFilterById(sessionId, filterId);
    }
}
