/*
 * Carries one mail-import rule as a bean: the keywords to look for, a searchIn code, and the
 * category and task that imported mail is filed under. Fields are set all at once through the full
 * constructor or one by one through setters, and the class itself does no matching.
 */
package gran.model;

import java.io.Serializable;

/** A rule that files incoming mail as tasks of a category under a task (gr_mailimport). */
public class MailImport implements Serializable {
    private String id;
    private String keywords;
    /**
     * Boxed code whose values are not interpreted here; it is null until set.
     */
    private Integer searchIn;
    private Category category;
    private Task task;

    public MailImport() {
    }

    /**
     * Fills every field at once and stores each argument as given, null included.
     */
    public MailImport(String id, String keywords, Integer searchIn, Category category, Task task) {
        this.id = id;
        this.keywords = keywords;
        this.searchIn = searchIn;
        this.category = category;
        this.task = task;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public Integer getSearchIn() {
        return searchIn;
    }

    public void setSearchIn(Integer searchIn) {
        this.searchIn = searchIn;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }
}
