/*
 * Plain serializable bean for a report type, holding only an id and a name with their getters and
 * setters.
 */
package gran.model;

import java.io.Serializable;

/** A report type (gr_rtype). */
public class Rtype implements Serializable {
    private String id;
    private String name;

    public Rtype() {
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
