/*
 * Fronts a list of license adapters, but only the first element is ever consulted. Each method
 * acts on that element and throws GranException "Invalid license" when the list is empty.
 * getExpireDate caches the first adapter's result, using -1 to mean not yet computed, so the
 * adapter's database scan runs once per manager instance.
 */
package gran.app.adapter.kernel.license;

import gran.app.adapter.kernel.LicenseAdapter;
import gran.exception.GranException;

import java.util.ArrayList;
import java.util.Iterator;

public class LicenseAdapterManager {
    
    /// cache value
    long expireDate;
    
    public void expireTest() throws GranException {
        // The return inside the loop ends after the first adapter, so later adapters are never
        // tested.
        for (  final Iterator iter=adapters.iterator(); iter.hasNext(); ) {
            final LicenseAdapter adp = (LicenseAdapter)iter.next();
            adp.expireTestImpl();
            return;
        }
        throw new GranException("Invalid license");
    }
    
    public String getVersionDescription() throws GranException {
        for (  final Iterator iter=adapters.iterator(); iter.hasNext(); ) {
            final LicenseAdapter adp = (LicenseAdapter)iter.next();
            return adp.getVersionDescriptionImpl();
        }
        throw new GranException("Invalid license");
    }
    
    public String getVersion() throws GranException {
        for (  final Iterator iter=adapters.iterator(); iter.hasNext(); ) {
            final LicenseAdapter adp = (LicenseAdapter)iter.next();
            return adp.getVersionImpl();
        }
        throw new GranException("Invalid license");
    }
    
    public long getExpireDate() throws GranException {
        // Only the sentinel triggers a call into the adapter; any other value, once computed, is
        // returned as is.
        if ( expireDate==-1 ) {
            final Iterator iter=adapters.iterator();
            if ( !iter.hasNext() ) throw new GranException("Invalid license");
            final LicenseAdapter adp = (LicenseAdapter)iter.next();
            expireDate=adp.getExpireDateImpl();
        }
        return expireDate;
    }
    
    private final void clear() {
        adapters=null;
        expireDate=-1;
    }
    
    private ArrayList adapters;
    
    public LicenseAdapterManager(final ArrayList adapters) {
        // clear runs first so that expireDate starts at the -1 sentinel before the list is stored.
        clear();
        this.adapters=adapters;
    }
    
}
