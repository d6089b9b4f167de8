/*
 * Carries one email type as plain strings; each field is read and written directly through its
 * getter and setter with no checks, so any field may be null until set.
 */
package com.vallalio.soap.bean;

/** An email type: its owner, content type and template text. */
public class EmailTypeBean {
    private String id;
    private String name;
    private String userId;
    private String typeId;
    /**
     * Holds the template's id, not its text; the text itself is not a field of this bean.
     */
    private String templateId;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
