package gran.secured;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.exception.GranException;

import java.sql.Timestamp;

/**
 * The base of the beans that show a model object to one session: each bean copies only what its
 * session may see. Beans are equal when they are of one class and have one id.
 */
public abstract class Secured implements Comparable {
    protected SessionContext sc;

    public SessionContext getSecure() {
        return sc;
    }

    public abstract String getId();

    /** whether the session may change the object */
    public abstract boolean canUpdate() throws GranException;

    /** whether the session may change the workflow; false for none */
    protected boolean canUpdateWorkflow(String workflowId) throws GranException {
        return workflowId != null && AdapterManager.getInstance().getSecuredFindAdapterManager().findWorkflowById(sc.getId(), workflowId).canUpdate();
    }

    /** orders by name, then by id; a null comes first */
    protected int compare(String id1, String name1, String id2, String name2) {
        int i = compare(name1, name2);
        return i != 0 ? i : compare(id1, id2);
    }

    private static int compare(String a, String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        return a.compareTo(b);
    }

    /** the time of milliseconds; null for 0, which stands for none */
    protected Timestamp getTimestamp(long time) {
        return time == 0 ? null : new Timestamp(time);
    }

    /** the milliseconds of the time; 0 for none */
    protected long setTimestamp(java.util.Date time) {
        return time == null ? 0 : time.getTime();
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && getId() != null && getId().equals(((Secured) o).getId());
    }

    public int hashCode() {
        return getId() != null ? getId().hashCode() : 0;
    }
}
