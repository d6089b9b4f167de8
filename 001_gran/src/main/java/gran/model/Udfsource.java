package gran.model;

import java.io.Serializable;

/** The owner of a set of user-defined fields: a task, a user or a workflow (gr_udfsource). */
public class Udfsource implements Serializable {
    private String id;
    private Task task;
    private User user;
    private Workflow workflow;

    public Udfsource() {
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

    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }
}
