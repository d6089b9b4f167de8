package gran.model;

import java.io.Serializable;

/** A content type an e-mail template is written in (gr_contenttype). */
public class ContentType implements Serializable {
    private String id;
    private String name;

    public ContentType() {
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
