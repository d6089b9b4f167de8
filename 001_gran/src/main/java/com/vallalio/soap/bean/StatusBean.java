/*
 * Holds one task state of a workflow: a color, start and finish flags, and ids, all passed
 * straight through getters and setters with no checks.
 */
package com.vallalio.soap.bean;

/** A task state of a workflow. */
public class StatusBean {
    private String color;
    /**
     * Both flags start false, and the bean lets start and finish be true together; which mix is
     * valid is not checked here.
     */
    private boolean finish;
    private String id;
    private String name;
    private boolean start;
    private String workflowId;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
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

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }
}
