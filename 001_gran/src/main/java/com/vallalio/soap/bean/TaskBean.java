/*
 * Holds one task as it crosses the Task service: budgets, the ids of its category, handler,
 * parent, priority, resolution, status, submitter and workflow, its texts and its dates. Each
 * field is read and written straight through its own getter and setter, with no checks or
 * conversions, so the bean holds whatever its producer put in.
 */
package com.vallalio.soap.bean;

/** A task as the Task service sends it. Dates are milliseconds, -1 for none; hidden fields are null. */
public class TaskBean {
    /**
     * The budgets are boxed Doubles, so a hidden or unset budget is null rather than 0.0.
     */
    private Double abudget;
    private Double budget;
    private String categoryId;
    /**
     * Primitive long: a date never set reads 0; -1 appears only when a producer sets it.
     */
    private long closedate;
    private long deadline;
    private String description;
    private String handlerId;
    private String id;
    private String name;
    /**
     * A second name field beside name; the bean does not derive it from name, so both must be set.
     */
    private String nameCutted;
    /**
     * The number is a string, so any text fits; String.compareTo puts "10" before "9", so numeric
     * order needs parsing first.
     */
    private String number;
    private String parentId;
    /**
     * Priority, resolution and status are held only as ids; the bean carries no names for them.
     */
    private String priorityId;
    private String resolutionId;
    private String shortname;
    private String statusId;
    /**
     * Like closedate, a primitive long that reads 0 until set.
     */
    private long submitdate;
    private String submitterId;
    /**
     * Also a primitive long, 0 until set.
     */
    private long updatedate;
    private String workflowId;

    /**
     * Returns the stored Double, possibly null, so unboxing it into a double throws
     * NullPointerException.
     */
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

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public long getClosedate() {
        return closedate;
    }

    public void setClosedate(long closedate) {
        this.closedate = closedate;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(String handlerId) {
        this.handlerId = handlerId;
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

    public String getNameCutted() {
        return nameCutted;
    }

    public void setNameCutted(String nameCutted) {
        this.nameCutted = nameCutted;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPriorityId() {
        return priorityId;
    }

    public void setPriorityId(String priorityId) {
        this.priorityId = priorityId;
    }

    public String getResolutionId() {
        return resolutionId;
    }

    public void setResolutionId(String resolutionId) {
        this.resolutionId = resolutionId;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public long getSubmitdate() {
        return submitdate;
    }

    public void setSubmitdate(long submitdate) {
        this.submitdate = submitdate;
    }

    public String getSubmitterId() {
        return submitterId;
    }

    public void setSubmitterId(String submitterId) {
        this.submitterId = submitterId;
    }

    public long getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(long updatedate) {
        this.updatedate = updatedate;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }
}
