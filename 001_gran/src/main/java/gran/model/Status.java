/*
 * Models one state of a workflow, with a display color and start and finish flags kept as boxed
 * Integers. The flag helpers read those as booleans and write them back as 1 or 0, so a state can
 * be start, finish, both or neither; the class does nothing to keep only one start state per
 * workflow.
 */
package gran.model;

import java.io.Serializable;

/** A state of a workflow, with its start and finish flags (gr_status). */
public class Status implements Serializable {
    private String id;
    private String name;
    private Integer isstart;
    private Integer isfinish;
    private String color;
    private Workflow workflow;

    public Status() {
    }

    /**
     * The start and finish arguments land in isstart and isfinish, and workflow comes before
     * color, unlike the field order.
     */
    public Status(String id, String name, Integer start, Integer finish, Workflow workflow, String color) {
        this.id = id;
        this.name = name;
        this.isstart = start;
        this.isfinish = finish;
        this.workflow = workflow;
        this.color = color;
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

    public Integer getIsstart() {
        return isstart;
    }

    public void setIsstart(Integer isstart) {
        this.isstart = isstart;
    }

    public Integer getIsfinish() {
        return isfinish;
    }

    public void setIsfinish(Integer isfinish) {
        this.isfinish = isfinish;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    /** true when the isstart flag is 1 */
    public boolean isStart() {
        // Reads null or any value except 1 as false, checking null first so unboxing cannot throw.
        return isstart != null && isstart.intValue() == 1;
    }

    public void makeStart() {
        this.isstart = Integer.valueOf(1);
    }

    /**
     * Writes 0 rather than null, so after resetStart getIsstart returns 0, not null.
     */
    public void resetStart() {
        this.isstart = Integer.valueOf(0);
    }

    /** true when the isfinish flag is 1 */
    public boolean isFinish() {
        return isfinish != null && isfinish.intValue() == 1;
    }

    public void makeFinish() {
        this.isfinish = Integer.valueOf(1);
    }

    public void resetFinish() {
        this.isfinish = Integer.valueOf(0);
    }
}
