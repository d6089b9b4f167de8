package gran.app.adapter.kernel;

import gran.exception.GranException;

/**
 * Checks the license terms. LicenseAdapterManager consults only its first adapter.
 */
public interface LicenseAdapter {

    /**
     * False when the adapter cannot work and is to be left out.
     */
    public boolean init();

    public String getDescription();

    /**
     * The time, in milliseconds, the license expires.
     */
    public long getExpireDateImpl() throws GranException;

    /**
     * Throws when the license does not allow the application to run.
     */
    public void expireTestImpl() throws GranException;

    public String getVersionImpl();

    public String getVersionDescriptionImpl() throws GranException;

}
