package gran.model;

import java.io.Serializable;

/** A saved task filter (gr_filter). */
public class Filter implements Serializable {
    private String id;
    private String name;

    public Filter() {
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
