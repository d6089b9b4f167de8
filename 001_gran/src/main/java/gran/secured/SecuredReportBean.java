/*
 * Copies a saved report for one session. The id and owner id are always copied. The name, report
 * type name, filter id and task id are copied only when the report is public (priv null or 0) or
 * the session manages its owner. getFilter and getTask look those ids up again through the secured
 * find adapter under the session's id, so the beans they return carry this session's own view of
 * the filter and the task.
 */
package gran.secured;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Report;

/**
 * A saved report as one session sees it: all of it unless it is private to an owner the session
 * does not manage.
 */
public class SecuredReportBean extends Secured {
    private String id;
    private String name;
    private String rtypeName;
    private String filterId;
    private String taskId;
    private String ownerId;

    public SecuredReportBean(Report r, SessionContext sc) throws GranException {
        this.id = r.getId();
        this.sc = sc;
        this.ownerId = r.getOwner() != null ? r.getOwner().getId() : null;
        // Example: a report with priv 1 whose owner the session does not manage keeps name,
        // filterId and taskId null. Its getFilter and getTask then ask the finder with a null id.
        if (r.getPriv() == null || r.getPriv().intValue() == 0 || sc.allowedByUser(ownerId)) {
            this.name = r.getName();
            this.rtypeName = r.getRtype() != null ? r.getRtype().getName() : null;
            this.filterId = r.getFilter() != null ? r.getFilter().getId() : null;
            this.taskId = r.getTask() != null ? r.getTask().getId() : null;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRtypeName() {
        return rtypeName;
    }

    public SecuredFilterBean getFilter() throws GranException {
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findFilterById(sc.getId(), filterId);
    }

    public SecuredTaskBean getTask() throws GranException {
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findTaskById(sc.getId(), taskId);
    }

    /** the session manages the report's owner */
    public boolean canUpdate() throws GranException {
        return sc.allowedByUser(ownerId);
    }

    public int compareTo(Object o) {
        SecuredReportBean r = (SecuredReportBean) o;
        return compare(id, name, r.getId(), r.getName());
    }
}
