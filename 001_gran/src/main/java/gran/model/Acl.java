/*
 * Holds one ACL row: the user, the task it sits on and the role. TaskCacheItem walks these rows
 * from the root task down to build each user's roles. The class has only getters and setters, with
 * no checks of its own.
 */
package gran.model;

import java.io.Serializable;

/** A role (prstatus) a user holds on a task and its subtasks (gr_acl). */
public class Acl implements Serializable {
    private String id;
    private Task task;
    private User user;
    private Prstatus prstatus;
    /**
     * Non-null and nonzero clears the roles the user got from tasks above. With a null prstatus,
     * the user then holds no role here.
     */
    private Integer override;
    private User owner;

    public Acl() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Prstatus getPrstatus() {
        return prstatus;
    }

    public void setPrstatus(Prstatus prstatus) {
        this.prstatus = prstatus;
    }

    public Integer getOverride() {
        return override;
    }

    public void setOverride(Integer override) {
        this.override = override;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }
}
