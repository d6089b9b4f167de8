/*
 * Stores a workflow's priority: name, description, a sort order and a def flag kept as a boxed
 * Integer. isDefault reads the flag as a boolean, while setDefault and unsetDefault write 1 and 0,
 * so a priority edited only through those two holds no other value in def; setDef can still store
 * any number or null.
 */
package gran.model;

import java.io.Serializable;

/** A priority of a workflow (gr_priority). */
public class Priority implements Serializable {
    private String id;
    private String name;
    private String description;
    /**
     * Boxed sort position; nothing here keeps it unique within a workflow.
     */
    private Integer order;
    private Integer def;
    private Workflow workflow;

    public Priority() {
    }

    public Priority(String id, String name, String description, Integer order, Integer def, Workflow workflow) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.order = order;
        this.def = def;
        this.workflow = workflow;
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

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getDef() {
        return def;
    }

    public void setDef(Integer def) {
        this.def = def;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    /** true when the def flag is 1 */
    public boolean isDefault() {
        // Example: def of 1 gives true; 0, 2 or null gives false, and a null def never reaches
        // intValue.
        return def != null && def.intValue() == 1;
    }

    public void setDefault() {
        this.def = Integer.valueOf(1);
    }

    public void unsetDefault() {
        this.def = Integer.valueOf(0);
    }
}
