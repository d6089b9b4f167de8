/*
 * Holds a task category and the workflow it is bound to. TaskCacheItem reads a task's workflow
 * from here to pick the UDFs defined on that workflow.
 */
package gran.model;

import java.io.Serializable;

/** A category of tasks, bound to a workflow (gr_category). */
public class Category implements Serializable {
    private String id;
    private String name;
    private Integer isproject;
    /**
     * May be null. Then tasks in this category get only the UDFs of their own task chain.
     */
    private Workflow workflow;

    public Category() {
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

    public Integer getIsproject() {
        return isproject;
    }

    public void setIsproject(Integer isproject) {
        this.isproject = isproject;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }
}
