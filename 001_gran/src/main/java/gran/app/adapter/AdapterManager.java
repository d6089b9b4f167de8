package gran.app.adapter;

import gran.app.adapter.external.find.SecuredFindAdapterManager;
import gran.app.adapter.external.prstatus.SecuredPrstatusAdapterManager;
import gran.app.adapter.external.task.SecuredTaskAdapterManager;
import gran.app.adapter.kernel.find.FindAdapterManager;
import gran.app.adapter.kernel.license.BaseLicenseAdapter;
import gran.app.adapter.kernel.license.LicenseAdapterManager;
import gran.app.adapter.kernel.longtext.BaseLongtextAdapter;
import gran.app.adapter.kernel.longtext.LongtextAdapterManager;
import gran.tools.Logger;

import java.util.ArrayList;

/**
 * Holds one manager of each kind. Each manager runs through its list of adapters: AdapterManager
 * makes the adapters, calls their init() and keeps those that answer true; an exception from
 * init() counts as false.
 */
public class AdapterManager {
    private static transient Logger logger = new Logger(AdapterManager.class);
    private static AdapterManager instance;

    private final LongtextAdapterManager longtextAdapterManager;
    private final LicenseAdapterManager licenseAdapterManager;
    private final SecuredFindAdapterManager securedFindAdapterManager = new SecuredFindAdapterManager();
    private final FindAdapterManager findAdapterManager = new FindAdapterManager();
    private final SecuredPrstatusAdapterManager securedPrstatusAdapterManager = new SecuredPrstatusAdapterManager();
    private final SecuredTaskAdapterManager securedTaskAdapterManager = new SecuredTaskAdapterManager();

    private AdapterManager() {
        longtextAdapterManager = new LongtextAdapterManager(adapters(new BaseLongtextAdapter()));
        licenseAdapterManager = new LicenseAdapterManager(adapters(new BaseLicenseAdapter()));
    }

    public static synchronized AdapterManager getInstance() {
        if (instance == null) instance = new AdapterManager();
        return instance;
    }

    /** the adapters whose init() answers true */
    private static ArrayList adapters(Object... candidates) {
        ArrayList l = new ArrayList();
        for (Object a : candidates) {
            try {
                if (Boolean.TRUE.equals(a.getClass().getMethod("init").invoke(a))) l.add(a);
                else logger.info(a.getClass().getName() + " is not used: init() answered false");
            } catch (Exception e) {
                logger.info(a.getClass().getName() + " is not used: init() failed: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        return l;
    }

    public LongtextAdapterManager getLongtextAdapterManager() {
        return longtextAdapterManager;
    }

    public LicenseAdapterManager getLicenseAdapterManager() {
        return licenseAdapterManager;
    }

    public SecuredFindAdapterManager getSecuredFindAdapterManager() {
        return securedFindAdapterManager;
    }

    public FindAdapterManager getFindAdapterManager() {
        return findAdapterManager;
    }

    public SecuredPrstatusAdapterManager getSecuredPrstatusAdapterManager() {
        return securedPrstatusAdapterManager;
    }

    public SecuredTaskAdapterManager getSecuredTaskAdapterManager() {
        return securedTaskAdapterManager;
    }
}
