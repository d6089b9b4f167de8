/*
 * Holds one notification e-mail kind as a mutable bean: an id and name, the owning user, the
 * content type its template is written in, and the template text held as a Longtext record.
 * Callers read and replace each field through its getter and setter, and nothing here checks or
 * links the fields.
 */
package gran.model;

import java.io.Serializable;

/** A kind of notification e-mail, owned by a user, with its template (gr_emailtype). */
public class EmailType implements Serializable {
    private String id;
    private String name;
    private User user;
    private ContentType type;
    private Longtext template;

    public EmailType() {
    }

    /**
     * Sets only id, name and owner, so type and template stay null until their setters run.
     */
    public EmailType(String id, String name, User owner) {
        this.id = id;
        this.name = name;
        this.user = owner;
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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public Longtext getTemplate() {
        return template;
    }

    public void setTemplate(Longtext template) {
        this.template = template;
    }
}
