/*
 * Holds one message type as a mutable bean: a default flag, text fields and the id of its
 * workflow, each passed straight through its getter and setter unchecked.
 */
package com.vallalio.soap.bean;

/** A message type of a workflow. */
public class MstatusBean {
    private boolean isDefault;
    private String description;
    private String id;
    private String name;
    private String workflowId;

    /**
     * With the getter isDefault() and setter setDefault(), JavaBeans introspection sees a boolean
     * property called default; it reads false until set.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }
}
