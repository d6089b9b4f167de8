/*
 * Holds one message posted on a task as a serializable bean: who submitted it and when, the hours
 * and budget it records, a deadline, the handler it names, and the message type, resolution and
 * priority it carries. The body text is not a String field but a Longtext reference, set apart
 * from the full constructor. Getters and setters only store and return values, so this class
 * enforces no rule tying the message type to its resolution or priority.
 */
package gran.model;

import java.io.Serializable;
import java.sql.Timestamp;

/** A message posted on a task (gr_message). */
public class Message implements Serializable {
    private String id;
    private String description;
    private Timestamp time;
    /**
     * Boxed, so it can stay null as well as hold zero; the class never turns null into 0.
     */
    private Double hrs;
    private Timestamp deadline;
    private Double budget;
    private Task task;
    private User submitter;
    private User handler;
    private Mstatus mstatus;
    private Resolution resolution;
    private Priority priority;
    /**
     * Body as a Longtext record; neither it nor description is taken by the full constructor, so
     * both stay null until their setters run.
     */
    private Longtext longtext;

    public Message() {
    }

    /**
     * Takes every field except description and longtext; the argument order differs from the field
     * order, so check positions when adding or reordering a parameter.
     */
    public Message(String id, Task task, User submitter, Timestamp time, Mstatus mstatus, Double hrs, User handler, Resolution resolution, Priority priority, Timestamp deadline, Double budget) {
        this.id = id;
        this.task = task;
        this.submitter = submitter;
        this.time = time;
        this.mstatus = mstatus;
        this.hrs = hrs;
        this.handler = handler;
        this.resolution = resolution;
        this.priority = priority;
        this.deadline = deadline;
        this.budget = budget;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    public Double getHrs() {
        return hrs;
    }

    public void setHrs(Double hrs) {
        this.hrs = hrs;
    }

    public Timestamp getDeadline() {
        return deadline;
    }

    public void setDeadline(Timestamp deadline) {
        this.deadline = deadline;
    }

    public Double getBudget() {
        return budget;
    }

    public void setBudget(Double budget) {
        this.budget = budget;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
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

    public Mstatus getMstatus() {
        return mstatus;
    }

    public void setMstatus(Mstatus mstatus) {
        this.mstatus = mstatus;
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

    public Longtext getLongtext() {
        return longtext;
    }

    public void setLongtext(Longtext longtext) {
        this.longtext = longtext;
    }
}
