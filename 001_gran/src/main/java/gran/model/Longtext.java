package gran.model;

import java.io.Serializable;

/** One record of up to 2000 characters of a long text (gr_longtext). */
public class Longtext implements Serializable {
    private String id;
    private Integer order;
    private String value;
    private Longtext reference;

    // removeLongtextImpl deletes only the master; through this set the delete reaches its parts
    private java.util.Set parts;

    public Longtext() {
    }

    public Longtext(String id, Longtext reference, Integer order, String value) {
        this.id = id;
        this.reference = reference;
        this.order = order;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Longtext getReference() {
        return reference;
    }

    public void setReference(Longtext reference) {
        this.reference = reference;
    }
}
