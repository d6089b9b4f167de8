/*
 * Stores one resolution tied to a message type, with a boxed isdefault flag that isDefault reads
 * as a boolean; setIsdefault is the only method here that changes the flag.
 */
package gran.model;

import java.io.Serializable;

/** A resolution a message type can set (gr_resolution). */
public class Resolution implements Serializable {
    private String id;
    private String name;
    private Integer isdefault;
    private Mstatus mstatus;

    public Resolution() {
    }

    /**
     * The mstatus argument comes before isdefault, the reverse of the field order.
     */
    public Resolution(String id, String name, Mstatus mstatus, Integer isdefault) {
        this.id = id;
        this.name = name;
        this.mstatus = mstatus;
        this.isdefault = isdefault;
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

    public Integer getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(Integer isdefault) {
        this.isdefault = isdefault;
    }

    public Mstatus getMstatus() {
        return mstatus;
    }

    public void setMstatus(Mstatus mstatus) {
        this.mstatus = mstatus;
    }

    /** true when the isdefault flag is 1 */
    public boolean isDefault() {
        // Checks null before unboxing; any value other than 1 yields false.
        return isdefault != null && isdefault.intValue() == 1;
    }
}
