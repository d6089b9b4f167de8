/*
 * Holds one user's login state as a session id. logon authenticates through the adapter layer and
 * stores the id it returns, and logout removes that id from SessionManager. getSessionContext
 * resolves the current id to a context on each call. Since the logger is static and transient, the
 * session id is the only state serialized with the object.
 */
package gran.app;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.exception.GranException;
import gran.tools.Logger;

import java.io.Serializable;

public class AppClass implements Serializable {
    private static transient Logger log = new Logger("gran.app.AppClass");

    private String sessionid;

    /**
     * Performs authentication user with login and password
     * @throws GranException if any error occured
     * @param passwd password
     * @param login login
     */
    public synchronized void logon(String login, String passwd) throws GranException {

        log.call("logon");

        log.info(AdapterManager.getInstance().getLicenseAdapterManager().getVersion());

        // Clearing any earlier session first means a failed authentication leaves the object with
        // no session id rather than the old one.
        logout();

        try {

        // The license expiry check runs before authentication, so an expired license stops the
        // logon before any credentials are checked.
        AdapterManager.getInstance().getLicenseAdapterManager().expireTest();

            sessionid = AdapterManager.getInstance().getSecuredUserAdapterManager().authenticate(login, passwd);
        }
        catch (GranException e) {
            // GranException passes through unchanged, and any other exception is wrapped below.
            throw e;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    public void logout() throws GranException {
        try {
            log.call("logout");
            SessionManager.getInstance().remove(sessionid);
            sessionid = null;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }


    public SessionContext getSessionContext() throws GranException {
        return SessionManager.getInstance().getSessionContext(sessionid);
    }

    public String getSessionContextId() {
        return sessionid;
    }

    public AppClass() {
        log.debug("AppClass constructor");
    }
}
