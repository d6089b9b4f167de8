/*
 * Holds a named workflow and the task it is defined on. SecuredWorkflowBean shows the name only to
 * sessions that see this task, and it keeps a null task id when the task is null.
 */
package gran.model;

import java.io.Serializable;

/** A workflow defined on a task (gr_workflow). */
public class Workflow implements Serializable {
    private String id;
    private String name;
    private Task task;

    public Workflow() {
    }

    public Workflow(String id, String name, Task task) {
        this.id = id;
        this.name = name;
        this.task = task;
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

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }
}
