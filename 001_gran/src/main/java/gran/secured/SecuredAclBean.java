package gran.secured;

import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Acl;

/**
 * An ACL row as one session sees it: the role and override only when the session sees the task.
 */
public class SecuredAclBean extends Secured {
    private String id;
    private String taskId;
    private String userId;
    private String ownerId;
    private String prstatusId;
    private Integer override;

    public SecuredAclBean(Acl acl, SessionContext sc) throws GranException {
        this.id = acl.getId();
        this.sc = sc;
        this.taskId = acl.getTask().getId();
        this.userId = acl.getUser().getId();
        this.ownerId = acl.getOwner() != null ? acl.getOwner().getId() : null;
        if (sc.taskOnSight(taskId)) {
            this.prstatusId = acl.getPrstatus() != null ? acl.getPrstatus().getId() : null;
            this.override = acl.getOverride();
        }
    }

    public String getId() {
        return id;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPrstatusId() {
        return prstatusId;
    }

    public Integer getOverride() {
        return override;
    }

    /** the session manages the row's user, or made the row */
    public boolean canUpdate() throws GranException {
        return sc.allowedByUser(userId) || sc.getUserId().equals(ownerId);
    }

    public int compareTo(Object o) {
        SecuredAclBean a = (SecuredAclBean) o;
        return compare(id, taskId, a.getId(), a.getTaskId());
    }
}
