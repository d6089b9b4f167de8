/*
 * Forwards longtext operations to every adapter in list order. createLongtext and getLongtext pass
 * each result as ret to the next adapter, and the last adapter's return value wins. With an empty
 * list they return null and "" respectively. removeLongtext calls every adapter with the same id.
 */
package gran.app.adapter.kernel.longtext;

import gran.app.adapter.kernel.LongtextAdapter;
import gran.exception.GranException;

import java.util.ArrayList;
import java.util.Iterator;

public class LongtextAdapterManager {
    
    public String createLongtext(String longText) throws GranException {
        String ret=null;
        for (  final Iterator iter=adapters.iterator(); iter.hasNext(); ) {
            final LongtextAdapter adp = (LongtextAdapter)iter.next();
            ret=adp.createLongtextImpl(longText, ret);
        }
        return ret;
    }
    
    public void removeLongtext(final String id) throws GranException {
        for (  final Iterator iter=adapters.iterator(); iter.hasNext(); ) {
            final LongtextAdapter adp = (LongtextAdapter)iter.next();
            adp.removeLongtextImpl(id );
        }
    }
    
    public String getLongtext(final String id) throws GranException {
        String ret = "";
        for (  final Iterator iter=adapters.iterator(); iter.hasNext(); ) {
            final LongtextAdapter adp = (LongtextAdapter)iter.next();
            ret=adp.getLongtextImpl(id, ret);
        }
        return ret;
    }

    private final void clear() {
        adapters=null;
    }
    
    private ArrayList adapters;
    
    /**
     * The list is kept by reference, so a null list makes every operation fail.
     */
    public LongtextAdapterManager(final ArrayList adapters) {
        clear();
        this.adapters=adapters;
    }
    
}
