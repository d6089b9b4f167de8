/*
 * Links one role to one message type together with a type string that this class stores but does
 * not check; that pair and the string are the whole record.
 */
package gran.model;

import java.io.Serializable;

/** What a role (prstatus) may do with a message type (gr_mprstatus). */
public class Mprstatus implements Serializable {
    private String id;
    /**
     * Free text kept as given; no set of allowed values is enforced here.
     */
    private String type;
    private Mstatus mstatus;
    private Prstatus prstatus;

    public Mprstatus() {
    }

    /**
     * Stores all four fields as given, null included.
     */
    public Mprstatus(String id, String type, Mstatus mstatus, Prstatus prstatus) {
        this.id = id;
        this.type = type;
        this.mstatus = mstatus;
        this.prstatus = prstatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Mstatus getMstatus() {
        return mstatus;
    }

    public void setMstatus(Mstatus mstatus) {
        this.mstatus = mstatus;
    }

    public Prstatus getPrstatus() {
        return prstatus;
    }

    public void setPrstatus(Prstatus prstatus) {
        this.prstatus = prstatus;
    }
}
