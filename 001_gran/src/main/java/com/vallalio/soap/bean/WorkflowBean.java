/*
 * Holds one workflow as an id, a name and the id of its task, each passed straight through a
 * getter and setter with no checks.
 */
package com.vallalio.soap.bean;

/** A workflow and the task it belongs to. */
public class WorkflowBean {
    private String id;
    private String name;
    private String taskId;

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

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
