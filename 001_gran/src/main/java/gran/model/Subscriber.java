/*
 * Stores one subscription as a serializable bean: the subscribing user, the task whose tasks are
 * reported, the filter applied, a start and stop date, the next run time and an interval. The bean
 * only holds these values; it neither works out the next run nor sends anything.
 */
package gran.model;

import java.io.Serializable;
import java.sql.Timestamp;

/** A user's scheduled report of the tasks under a task that pass a filter (gr_subscriber). */
public class Subscriber implements Serializable {
    private String id;
    private Timestamp startdate;
    private Timestamp stopdate;
    /**
     * Changed only through setNextrun; the class does not derive it from startdate or interval.
     */
    private Timestamp nextrun;
    /**
     * Boxed Integer with no unit fixed in this class; it may be null.
     */
    private Integer interval;
    private Task task;
    private User user;
    private Filter filter;

    public Subscriber() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Timestamp getStartdate() {
        return startdate;
    }

    public void setStartdate(Timestamp startdate) {
        this.startdate = startdate;
    }

    public Timestamp getStopdate() {
        return stopdate;
    }

    public void setStopdate(Timestamp stopdate) {
        this.stopdate = stopdate;
    }

    public Timestamp getNextrun() {
        return nextrun;
    }

    public void setNextrun(Timestamp nextrun) {
        this.nextrun = nextrun;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
