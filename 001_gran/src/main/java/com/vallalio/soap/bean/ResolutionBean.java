/*
 * Holds one resolution, tied to a message type by mstatusId, with getters and setters that pass
 * values straight through.
 */
package com.vallalio.soap.bean;

/** A resolution of a message type. */
public class ResolutionBean {
    private String id;
    private String name;
    private String mstatusId;
    private boolean isDefault;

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

    public String getMstatusId() {
        return mstatusId;
    }

    public void setMstatusId(String mstatusId) {
        this.mstatusId = mstatusId;
    }

    /**
     * Reads false until set; under JavaBeans naming the bean property is called default.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
