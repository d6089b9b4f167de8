/*
 * Wraps a Subscriber model for one session, copying the subscriber's schedule and the user, task
 * and filter ids into plain fields. The constructor first stores the session in sc, because the
 * visibility checks it runs need it. When the task or user check fails, the user and task ids are
 * cleared and the schedule fields keep their defaults. The getUser, getTask and getFilter getters
 * then turn the stored ids back into secured beans through the secured find adapter, using the
 * session id. getSOAP copies the raw fields into a SubscriberBean.
 */
package gran.secured;

import com.vallalio.soap.bean.SubscriberBean;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Subscriber;

import java.sql.Timestamp;

public class SecuredSubscriberBean extends Secured implements Comparable {

    private String id;
    private long startdate;
    private long stopdate;
    private long nextrun;
    private Integer interval;
    private String userId;
    private String taskId;
    private String filterId;

    public String getId() {
        return this.id;
    }

    public Timestamp getStartdate() {
        return getTimestamp(startdate);
    }

    public Timestamp getStopdate() {
        return getTimestamp(stopdate);
    }

    public Timestamp getNextrun() {
        return getTimestamp(nextrun);
    }

    public Integer getInterval() {
        return this.interval;
    }

    public SecuredUserBean getUser() throws GranException {
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findUserById(getSecure().getId(), userId);
    }

    public SecuredTaskBean getTask() throws GranException {
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findTaskById(getSecure().getId(), taskId);
    }

    public SecuredFilterBean getFilter() throws GranException {
        return AdapterManager.getInstance().getSecuredFindAdapterManager().findFilterById(getSecure().getId(), filterId);
    }

    public int compareTo(Object o) {
        return 0;
    }

    /**
     * Both the filter and the user must allow update; because && short-circuits, the user lookup
     * runs only after the filter permits.
     */
    public boolean canUpdate() throws GranException {
        boolean result = false;
        if (getFilter().canUpdate() && getUser().canUpdate())
            result = true;
        return result;
    }

    public SubscriberBean getSOAP() {
        SubscriberBean bean = new SubscriberBean();
        bean.setFilterId(this.filterId);
        bean.setId(this.id);
        bean.setInterval(this.interval);
        // The long values go out as stored, with no conversion back through getTimestamp as the
        // Timestamp getters do.
        bean.setNextrun(this.nextrun);
        bean.setStartdate(this.startdate);
        bean.setStopdate(this.stopdate);
        bean.setTaskId(this.taskId);
        bean.setUserId(this.userId);
        return bean;
    }

    public String getUserId() {
        return userId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getFilterId() {
        return filterId;
    }

    public SecuredSubscriberBean(Subscriber sb, SessionContext secure) throws GranException {
        this.id = sb.getId();
        // sc must be set before the visibility checks below, which call methods on it.
        this.sc = secure;
        this.userId = sb.getUser() != null ? sb.getUser().getId() : null;
        this.taskId = sb.getTask() != null ? sb.getTask().getId() : null;
        // On failure the object stays at its defaults: zero for startdate, stopdate and nextrun,
        // and null for interval and filterId. getSOAP then sends those zeros and nulls.
        if (!sc.taskOnSight(taskId) || !sc.allowedByUser(userId)) {
            this.userId = null;
            this.taskId = null;
        } else {
            // Dates are kept as long values produced by setTimestamp. The getters rebuild
            // Timestamps from them through getTimestamp.
            this.startdate = setTimestamp(sb.getStartdate());
            this.stopdate = setTimestamp(sb.getStopdate());
            this.nextrun = setTimestamp(sb.getNextrun());
            this.interval = sb.getInterval();
            this.filterId = sb.getFilter() != null ? sb.getFilter().getId() : null;

        }
    }
}
