/*
 * Describes one message type of a workflow: its name, description and a default flag kept as a
 * boxed Integer. isDefault turns that flag into a boolean, so callers need not handle a null flag
 * themselves.
 */
package gran.model;

import java.io.Serializable;

/** A message type of a workflow (gr_mstatus). */
public class Mstatus implements Serializable {
    private String id;
    private String name;
    private String description;
    /**
     * Only the value 1 counts as default; 0, 2, any other number and null all read as not default
     * through isDefault.
     */
    private Integer isdefault;
    private Workflow workflow;

    public Mstatus() {
    }

    /**
     * The workflow argument comes before isdefault, unlike the field order.
     */
    public Mstatus(String id, String name, String description, Workflow workflow, Integer isdefault) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.workflow = workflow;
        this.isdefault = isdefault;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(Integer isdefault) {
        this.isdefault = isdefault;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    /** true when the isdefault flag is 1 */
    public boolean isDefault() {
        // The null check comes first because unboxing a null flag would throw
        // NullPointerException.
        return isdefault != null && isdefault.intValue() == 1;
    }
}
