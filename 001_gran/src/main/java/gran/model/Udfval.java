/*
 * Holds one value of a user-defined field for one source, with a slot for each kind of value: str
 * for text, num for a number, dat for a timestamp and udflist for a chosen list item. The bean
 * does not enforce that only the slot matching the field's type is filled, and it keeps both the
 * field and the source the value belongs to.
 */
package gran.model;

import java.io.Serializable;
import java.sql.Timestamp;

/** The value of a user-defined field for one source (gr_udfval). */
public class Udfval implements Serializable {
    private String id;
    private String str;
    private Double num;
    private Timestamp dat;
    private Udflist udflist;
    private Udf udf;
    private Udfsource udfsource;

    public Udfval() {
    }

    /**
     * Stores every argument as given, so a caller leaves unused value slots empty by passing null.
     */
    public Udfval(String id, String str, Double num, Timestamp dat, Udflist udflist, Udf udf, Udfsource udfsource) {
        this.id = id;
        this.str = str;
        this.num = num;
        this.dat = dat;
        this.udflist = udflist;
        this.udf = udf;
        this.udfsource = udfsource;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public Double getNum() {
        return num;
    }

    public void setNum(Double num) {
        this.num = num;
    }

    public Timestamp getDat() {
        return dat;
    }

    public void setDat(Timestamp dat) {
        this.dat = dat;
    }

    public Udflist getUdflist() {
        return udflist;
    }

    public void setUdflist(Udflist udflist) {
        this.udflist = udflist;
    }

    public Udf getUdf() {
        return udf;
    }

    public void setUdf(Udf udf) {
        this.udf = udf;
    }

    public Udfsource getUdfsource() {
        return udfsource;
    }

    public void setUdfsource(Udfsource udfsource) {
        this.udfsource = udfsource;
    }
}
