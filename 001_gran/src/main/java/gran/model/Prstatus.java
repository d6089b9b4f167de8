/*
 * Serializable bean for one role: its name, the owning user, and a parent role that links roles
 * upward through getParent.
 */
package gran.model;

import java.io.Serializable;

/** A role, owned by a user, with its parent role (gr_prstatus). */
public class Prstatus implements Serializable {
    private String id;
    private String name;
    private User user;
    /**
     * Null when unset; nothing here stops a parent chain from looping back, so a walk upward
     * cannot rely on it ending.
     */
    private Prstatus parent;

    public Prstatus() {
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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Prstatus getParent() {
        return parent;
    }

    public void setParent(Prstatus parent) {
        this.parent = parent;
    }
}
