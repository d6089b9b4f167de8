/*
 * Records one workflow edge: a message type that moves a task from its start state to its finish
 * state, both held as Status references. The bean stores these as given and does not check that
 * both states and the message type belong to the same workflow.
 */
package gran.model;

import java.io.Serializable;

/** A message type moves a task from a start state to a finish state (gr_transition). */
public class Transition implements Serializable {
    private String id;
    private Status start;
    private Status finish;
    private Mstatus mstatus;

    public Transition() {
    }

    public Transition(String id, Status start, Status finish, Mstatus mstatus) {
        this.id = id;
        this.start = start;
        this.finish = finish;
        this.mstatus = mstatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Status getStart() {
        return start;
    }

    public void setStart(Status start) {
        this.start = start;
    }

    public Status getFinish() {
        return finish;
    }

    public void setFinish(Status finish) {
        this.finish = finish;
    }

    public Mstatus getMstatus() {
        return mstatus;
    }

    public void setMstatus(Mstatus mstatus) {
        this.mstatus = mstatus;
    }
}
