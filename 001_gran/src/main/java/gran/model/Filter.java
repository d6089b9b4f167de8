/*
 * Plain serializable bean for a saved task filter: a name, a priv value, the task it is on and the
 * owning user, each read and replaced through its accessor pair.
 */
package gran.model;

import java.io.Serializable;

/** A saved task filter, on a task, and its owner (gr_filter). */
public class Filter implements Serializable {
    private String id;
    private String name;
    /**
     * Boxed Integer, so it can be null as well as any number; this class reads no meaning into its
     * value.
     */
    private Integer priv;
    private Task task;
    private User owner;

    /**
     * Only constructor, so every field starts null and is filled through setters.
     */
    public Filter() {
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
