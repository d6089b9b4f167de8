/*
 * Represents one task as a serializable bean with names, dates, budgets, and references to its
 * category, status, resolution, priority, submitter, handler and parent task. Setting parent links
 * tasks into a tree, but the class does not check that the chain upward ends. Besides plain
 * accessors it offers getTaskNameCutted, which picks a display name that is never null, preferring
 * the short name over the full name.
 */
package gran.model;

import java.io.Serializable;
import java.sql.Timestamp;

/** A task; tasks form a tree through their parent (gr_task). */
public class Task implements Serializable {
    private String id;
    /**
     * A String, not a number; no ordering or uniqueness of it is enforced here.
     */
    private String number;
    private String shortname;
    private String name;
    private String description;
    private Timestamp submitdate;
    private Timestamp updatedate;
    /**
     * Null until set; nothing here ties it to the status being a finish state.
     */
    private Timestamp closedate;
    private Timestamp deadline;
    /**
     * abudget and budget are separate boxed values; this class neither sums nor compares them.
     */
    private Double abudget;
    private Double budget;
    private Category category;
    private Status status;
    private Resolution resolution;
    private Priority priority;
    private User submitter;
    private User handler;
    /**
     * Null for a root task; setParent accepts any task, so a change to tree walks should not
     * assume this class prevents loops.
     */
    private Task parent;

    public Task() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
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

    public Timestamp getSubmitdate() {
        return submitdate;
    }

    public void setSubmitdate(Timestamp submitdate) {
        this.submitdate = submitdate;
    }

    public Timestamp getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(Timestamp updatedate) {
        this.updatedate = updatedate;
    }

    public Timestamp getClosedate() {
        return closedate;
    }

    public void setClosedate(Timestamp closedate) {
        this.closedate = closedate;
    }

    public Timestamp getDeadline() {
        return deadline;
    }

    public void setDeadline(Timestamp deadline) {
        this.deadline = deadline;
    }

    public Double getAbudget() {
        return abudget;
    }

    public void setAbudget(Double abudget) {
        this.abudget = abudget;
    }

    public Double getBudget() {
        return budget;
    }

    public void setBudget(Double budget) {
        this.budget = budget;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Resolution getResolution() {
        return resolution;
    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public User getSubmitter() {
        return submitter;
    }

    public void setSubmitter(User submitter) {
        this.submitter = submitter;
    }

    public User getHandler() {
        return handler;
    }

    public void setHandler(User handler) {
        this.handler = handler;
    }

    public Task getParent() {
        return parent;
    }

    public void setParent(Task parent) {
        this.parent = parent;
    }

    /** the short name when there is one, else the name; never null */
    public String getTaskNameCutted() {
        // An empty short name counts as missing, so a task with shortname "" and name "Build"
        // returns "Build".
        if (shortname != null && shortname.length() > 0)
            return shortname;
        // When both are absent the result is the empty string, so callers can append it without a
        // null check.
        return name != null ? name : "";
    }
}
