package gran.app.session;

import gran.app.Config;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.exception.InvalidParameterException;
import gran.tools.Logger;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions of the logged-in users, by session id. A session lives until remove.
 */
public class SessionManager {
    private static transient Logger logger = new Logger(SessionManager.class);
    private static SessionManager instance;

    private final ConcurrentHashMap<String, SessionContext> sessions = new ConcurrentHashMap<String, SessionContext>();

    public static synchronized SessionManager getInstance() {
        if (instance == null) instance = new SessionManager();
        return instance;
    }

    /** opens a session for the user, who must exist, and gives its id */
    public String create(String userId) throws GranException {
        UserCacheManager.getInstance().find(userId);
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, new SessionContext(id, userId));
        return id;
    }

    /** the session of the id; null for a null or unknown id */
    public SessionContext getSessionContext(String id) {
        return id == null ? null : sessions.get(id);
    }

    /**
     * The session of a call to a manager's method, after the call's argument checks: an unknown
     * session, and a null value among the named arguments (name, value, name, value, ...), give
     * an InvalidParameterException.
     */
    public SessionContext check(Class manager, String method, String sessionId, Object... namesAndValues) throws InvalidParameterException {
        new Logger(manager).call(method);
        SessionContext sc = getSessionContext(sessionId);
        if (sc == null) throw new InvalidParameterException(manager, method, "sessionId", null);
        for (int i = 0; i < namesAndValues.length; i += 2)
            if (namesAndValues[i + 1] == null) throw new InvalidParameterException(manager, method, (String) namesAndValues[i], sc);
        return sc;
    }

    public void remove(String id) {
        if (id != null) sessions.remove(id);
    }

    /**
     * The servers of a cluster (vallalio.cluster) share one database, which each of them may
     * change: then the task and user caches keep nothing and every read goes to the database.
     */
    public void initializeCluster() {
        boolean cluster = Config.getInstance().isCluster();
        if (cluster) logger.info("cluster " + Config.getInstance().getClusterName() + ": the caches read through to the database");
        TaskCacheManager.getInstance().setKeep(!cluster);
        UserCacheManager.getInstance().setKeep(!cluster);
    }
}
