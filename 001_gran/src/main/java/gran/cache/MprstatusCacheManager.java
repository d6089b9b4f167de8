package gran.cache;

import gran.exception.GranException;
import gran.model.Mprstatus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Read-through cache of the rights roles hold on message types (gr_mprstatus): for a message type
 * and a role, the set of right codes (V, A, M, ...). The workflow adapter calls invalidate after it
 * grants or takes away a right.
 */
public class MprstatusCacheManager {
    private static MprstatusCacheManager instance;

    private HashMap<String, Set<String>> types;

    public static synchronized MprstatusCacheManager getInstance() {
        if (instance == null) instance = new MprstatusCacheManager();
        return instance;
    }

    /** the codes of the rights the role holds on the message type */
    public synchronized Set<String> getTypes(String mstatusId, String prstatusId) throws GranException {
        if (types == null) {
            HashMap<String, Set<String>> t = new HashMap<String, Set<String>>();
            for (Iterator it = TaskCacheManager.query("from m in class gran.model.Mprstatus", null).iterator(); it.hasNext();) {
                Mprstatus m = (Mprstatus) it.next();
                if (m.getMstatus() == null || m.getPrstatus() == null) continue;
                String key = m.getMstatus().getId() + "/" + m.getPrstatus().getId();
                if (!t.containsKey(key)) t.put(key, new HashSet<String>());
                t.get(key).add(m.getType());
            }
            types = t;
        }
        Set<String> s = types.get(mstatusId + "/" + prstatusId);
        return s != null ? s : new HashSet<String>();
    }

    public synchronized void invalidate() {
        types = null;
    }
}
