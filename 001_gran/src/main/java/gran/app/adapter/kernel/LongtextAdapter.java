package gran.app.adapter.kernel;

import gran.exception.GranException;

/**
 * Stores long texts in pieces. LongtextAdapterManager calls each adapter in turn, passing on the
 * previous adapter's result.
 */
public interface LongtextAdapter {

    /**
     * False when the adapter cannot work and is to be left out.
     */
    public boolean init();

    public String getDescription();

    /**
     * Stores the text and returns its key; ret is the previous adapter's key.
     */
    public String createLongtextImpl(String longText, String ret) throws GranException;

    public void removeLongtextImpl(String id) throws GranException;

    /**
     * Returns the text stored under the key; ret is the previous adapter's result.
     */
    public String getLongtextImpl(String id, String ret) throws GranException;

}
