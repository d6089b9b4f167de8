/*
 * Plain serializable bean naming one kind of script by id and name, with no behaviour beyond its
 * accessors.
 */
package gran.model;

import java.io.Serializable;

/** A kind of script (gr_scripttype). */
public class ScriptType implements Serializable {
    private String id;
    private String name;

    public ScriptType() {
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
}
