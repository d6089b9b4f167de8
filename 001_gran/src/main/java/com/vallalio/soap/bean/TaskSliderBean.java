/*
 * Holds one page of tasks together with the request that chose it: keyword, page number, page size
 * and sort order.
 */
package com.vallalio.soap.bean;

/** One page of a task list. */
public class TaskSliderBean {
    private String id;
    private String keyword;
    /**
     * Primitive ints, so an unset page or page size reads 0; the bean checks no range.
     */
    private int page;
    private int pageSize;
    private String sortOrder;
    private TaskBean[] tasks;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public TaskBean[] getTasks() {
        return tasks;
    }

    /**
     * Stores the caller's array itself, so later changes to it show through getTasks().
     */
    public void setTasks(TaskBean[] tasks) {
        this.tasks = tasks;
    }
}
