/*
 * Holds one role as four strings, each read and written directly through its getter and setter;
 * all are null until set.
 */
package com.vallalio.soap.bean;

/** A role (prstatus). */
public class PrstatusBean {
    private String id;
    private String name;
    /**
     * A parent id kept as a plain string; the bean does not check that it names anything.
     */
    private String parentId;
    private String userId;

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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
