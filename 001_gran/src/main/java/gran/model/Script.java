/*
 * Holds one script as a serializable bean: name, description, script kind, owning user, and the
 * body kept as a Longtext record rather than a String. Only the no-argument constructor exists, so
 * every field, the body included, starts null and is filled through setters.
 */
package gran.model;

import java.io.Serializable;

/** A script owned by a user, its body kept as a long text (gr_script). */
public class Script implements Serializable {
    private String id;
    private String name;
    private String description;
    private ScriptType type;
    private User owner;
    /**
     * Script body as a Longtext reference; the text is reached through that record, not through a
     * String here.
     */
    private Longtext longtext;

    public Script() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ScriptType getType() {
        return type;
    }

    public void setType(ScriptType type) {
        this.type = type;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public Longtext getLongtext() {
        return longtext;
    }

    public void setLongtext(Longtext longtext) {
        this.longtext = longtext;
    }
}
