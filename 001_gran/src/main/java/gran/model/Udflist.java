package gran.model;

import java.io.Serializable;

/** One choice of a list-type user-defined field (gr_udflist). */
public class Udflist implements Serializable {
    private String id;
    private String val;
    private Udf udf;

    // deleteUdflist deletes only the item; through this set the delete reaches the values that chose it
    private java.util.Set values;

    public Udflist() {
    }

    public Udflist(String id, String val, Udf udf) {
        this.id = id;
        this.val = val;
        this.udf = udf;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public Udf getUdf() {
        return udf;
    }

    public void setUdf(Udf udf) {
        this.udf = udf;
    }
}
