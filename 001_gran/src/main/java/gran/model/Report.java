/*
 * Holds a saved report as a serializable bean linking a report type, the filter that chooses its
 * tasks, the task it starts from and the owning user, plus a name and a priv value. It only stores
 * these references; this class neither runs the report nor applies the filter.
 */
package gran.model;

import java.io.Serializable;

/** A saved report: its type, the filter that picks its tasks, the task it starts from and its owner (gr_report). */
public class Report implements Serializable {
    private String id;
    private String name;
    private Integer priv;
    private Rtype rtype;
    private Filter filter;
    private Task task;
    private User owner;

    /**
     * Only constructor, so every reference starts null and is filled through setters.
     */
    public Report() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPriv() {
        return priv;
    }

    public void setPriv(Integer priv) {
        this.priv = priv;
    }

    public Rtype getRtype() {
        return rtype;
    }

    public void setRtype(Rtype rtype) {
        this.rtype = rtype;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }
}
