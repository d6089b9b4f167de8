/*
 * Defines one user-defined field as a serializable bean: caption, sort order, default value as
 * text, required, type, visible and mail settings kept as boxed Integers, an optional script and
 * the source that owns the field. Two untyped sets, items and values, hold the field's list
 * choices and stored values and have no accessors in this class. Only storage happens here; this
 * bean checks no value against type or required.
 */
package gran.model;

import java.io.Serializable;

/** A user-defined field of a task, user or workflow (gr_udf). */
public class Udf implements Serializable {
    private String id;
    private String caption;
    private Integer order;
    /**
     * The default is kept as a String whatever the field type, so a numeric or date default is
     * text here.
     */
    private String def;
    private Integer required;
    /**
     * Numeric code; this class gives its values no meaning.
     */
    private Integer type;
    private Integer visible;
    private Integer mail;
    private Script script;
    private Udfsource udfsource;

    // deleteUdf deletes only the UDF; through these sets the delete reaches its list items and values
    private java.util.Set items;
    private java.util.Set values;

    public Udf() {
    }

    /**
     * Takes every field except the two sets, which the constructor leaves null.
     */
    public Udf(String id, String caption, Integer order, String def, Integer required, Integer type, Integer visible, Integer mail, Script script, Udfsource udfsource) {
        this.id = id;
        this.caption = caption;
        this.order = order;
        this.def = def;
        this.required = required;
        this.type = type;
        this.visible = visible;
        this.mail = mail;
        this.script = script;
        this.udfsource = udfsource;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getDef() {
        return def;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public Integer getRequired() {
        return required;
    }

    public void setRequired(Integer required) {
        this.required = required;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getVisible() {
        return visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public Integer getMail() {
        return mail;
    }

    public void setMail(Integer mail) {
        this.mail = mail;
    }

    public Script getScript() {
        return script;
    }

    public void setScript(Script script) {
        this.script = script;
    }

    public Udfsource getUdfsource() {
        return udfsource;
    }

    public void setUdfsource(Udfsource udfsource) {
        this.udfsource = udfsource;
    }
}
