/*
 * Holds one script as seven strings read and written through plain getters and setters; the
 * script's type appears both as scriptTypeId and as scriptTypeName, and nothing here keeps the two
 * in step.
 */
package com.vallalio.soap.bean;

/** A script and its type. */
public class ScriptBean {
    private String description;
    private String id;
    /**
     * Only an id is stored here, so the script body is not carried by this bean.
     */
    private String longtextId;
    private String name;
    private String ownerId;
    private String scriptTypeId;
    /**
     * Set separately from scriptTypeId; a caller that changes one must set the other to match.
     */
    private String scriptTypeName;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLongtextId() {
        return longtextId;
    }

    public void setLongtextId(String longtextId) {
        this.longtextId = longtextId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getScriptTypeId() {
        return scriptTypeId;
    }

    public void setScriptTypeId(String scriptTypeId) {
        this.scriptTypeId = scriptTypeId;
    }

    public String getScriptTypeName() {
        return scriptTypeName;
    }

    public void setScriptTypeName(String scriptTypeName) {
        this.scriptTypeName = scriptTypeName;
    }
}
