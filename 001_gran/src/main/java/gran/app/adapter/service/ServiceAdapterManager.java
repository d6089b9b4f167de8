/*
 * Holds the service adapters it is given and, on each process call, passes the count to each one
 * in list order.
 */
package gran.app.adapter.service;

import gran.app.adapter.ServiceAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class ServiceAdapterManager {
    private ArrayList adapters;

    public void process(long cnt) {
        Iterator iter = adapters.iterator();
        while (iter.hasNext()) {
            // Each element must be a ServiceAdapter, or the cast throws.
            ServiceAdapter adp = (ServiceAdapter) iter.next();
            adp.processImpl(cnt);
        }
    }

    private final void reset() {
        adapters = null;
    }

    public ServiceAdapterManager(ArrayList adapters) {
        reset();
        this.adapters = adapters;
    }
}
