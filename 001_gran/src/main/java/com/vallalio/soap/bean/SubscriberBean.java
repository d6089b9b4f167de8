/*
 * Holds one subscription of a user to a filter, with its schedule times, each field read and
 * written directly through its getter and setter.
 */
package com.vallalio.soap.bean;

/** A filter subscription. Dates are milliseconds. */
public class SubscriberBean {
    private String filterId;
    private String id;
    /**
     * A boxed Integer, null until set; its unit is not fixed by this bean.
     */
    private Integer interval;
    /**
     * The three times are primitive longs, so an unset time reads 0 rather than null.
     */
    private long nextrun;
    private long startdate;
    private long stopdate;
    /**
     * The task id, kept next to the filter id; both may be null until set.
     */
    private String taskId;
    private String userId;

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public long getNextrun() {
        return nextrun;
    }

    public void setNextrun(long nextrun) {
        this.nextrun = nextrun;
    }

    public long getStartdate() {
        return startdate;
    }

    public void setStartdate(long startdate) {
        this.startdate = startdate;
    }

    public long getStopdate() {
        return stopdate;
    }

    public void setStopdate(long stopdate) {
        this.stopdate = stopdate;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
