package gran.app.adapter;

/**
 * A job the Daemon runs on each pass. ServiceAdapterManager calls each adapter in turn.
 */
public interface ServiceAdapter {

    /**
     * False when the adapter cannot work and is to be left out.
     */
    public boolean init();

    public String getDescription();

    /**
     * Runs the job; cnt is the number of the Daemon's pass.
     */
    public void processImpl(long cnt);

}
