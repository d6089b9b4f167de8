/*
 * Holds one priority of a workflow as a mutable bean, each field read and written through its
 * getter and setter with no checks.
 */
package com.vallalio.soap.bean;

/** A priority of a workflow. */
public class PriorityBean {
    private String id;
    private String name;
    private String description;
    /**
     * A boxed Integer, so it stays null until set, unlike the boolean flag below, which starts
     * false.
     */
    private Integer order;
    private boolean isDefault;
    private String workflowId;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * JavaBeans introspection names this property default, after isDefault() and setDefault().
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }
}
