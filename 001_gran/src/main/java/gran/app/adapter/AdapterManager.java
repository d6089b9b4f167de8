/*
 * Builds, once, the single registry the rest of the program asks for each kind of adapter manager.
 * Nine managers receive a list built by adapters(), which calls each candidate's public
 * no-argument init() by reflection and keeps it only when the call returns Boolean.TRUE; a false,
 * a null or non-Boolean result, a missing method and any exception all drop it with an info log
 * line. The other thirteen managers are created bare. All managers are final and made while the
 * instance is built, so every getter returns the same object for the life of the process.
 */
package gran.app.adapter;

import gran.app.adapter.external.acl.BaseSecuredAclAdapter;
import gran.app.adapter.external.acl.SecuredAclAdapterManager;
import gran.app.adapter.external.emailtype.BaseSecuredEmailTypeAdapter;
import gran.app.adapter.external.emailtype.SecuredEmailTypeAdapterManager;
import gran.app.adapter.external.filter.SecuredFilterAdapterManager;
import gran.app.adapter.external.find.SecuredFindAdapterManager;
import gran.app.adapter.external.prstatus.SecuredPrstatusAdapterManager;
import gran.app.adapter.external.step.SecuredStepAdapterManager;
import gran.app.adapter.external.task.SecuredTaskAdapterManager;
import gran.app.adapter.external.udf.BaseSecuredUDFAdapter;
import gran.app.adapter.external.udf.SecuredUDFAdapterManager;
import gran.app.adapter.external.user.BaseSecuredUserAdapter;
import gran.app.adapter.external.user.SecuredUserAdapterManager;
import gran.app.adapter.external.workflow.BaseSecuredWorkflowAdapter;
import gran.app.adapter.external.workflow.SecuredWorkflowAdapterManager;
import gran.app.adapter.kernel.acl.AclAdapterManager;
import gran.app.adapter.kernel.auth.AuthAdapterManager;
import gran.app.adapter.kernel.find.FindAdapterManager;
import gran.app.adapter.kernel.index.IndexAdapterManager;
import gran.app.adapter.kernel.license.BaseLicenseAdapter;
import gran.app.adapter.kernel.license.LicenseAdapterManager;
import gran.app.adapter.kernel.longtext.BaseLongtextAdapter;
import gran.app.adapter.kernel.longtext.LongtextAdapterManager;
import gran.app.adapter.kernel.notify.FilterNotifyAdapterManager;
import gran.app.adapter.kernel.udf.UDFAdapterManager;
import gran.app.adapter.kernel.user.UserAdapterManager;
import gran.app.adapter.kernel.workflow.WorkflowAdapterManager;
import gran.app.adapter.pop3.POP3AdapterManager;
import gran.app.adapter.pop3.PostProcessingPOP3Adapter;
import gran.app.adapter.service.BasePOP3ServiceAdapter;
import gran.app.adapter.service.ServiceAdapterManager;
import gran.tools.Logger;

import java.util.ArrayList;

/**
 * Holds one manager of each kind. Each manager runs through its list of adapters: AdapterManager
 * makes the adapters, calls their init() and keeps those that answer true; an exception from
 * init() counts as false. A manager without an adapter type holds its logic itself.
 */
public class AdapterManager {
    /**
     * Static, so adapters(), itself static, can log from inside the constructor.
     */
    private static transient Logger logger = new Logger(AdapterManager.class);
    /**
     * Set on the first getInstance() call and never replaced.
     */
    private static AdapterManager instance;

    /**
     * These fields get no initializer; the constructor fills them from adapters() lists.
     */
    private final LongtextAdapterManager longtextAdapterManager;
    private final LicenseAdapterManager licenseAdapterManager;
    /**
     * Field initializers like this run before the constructor body, so every bare manager exists
     * before any adapter's init() is called.
     */
    private final SecuredFindAdapterManager securedFindAdapterManager = new SecuredFindAdapterManager();
    private final FindAdapterManager findAdapterManager = new FindAdapterManager();
    private final SecuredPrstatusAdapterManager securedPrstatusAdapterManager = new SecuredPrstatusAdapterManager();
    private final SecuredTaskAdapterManager securedTaskAdapterManager = new SecuredTaskAdapterManager();
    private final SecuredAclAdapterManager securedAclAdapterManager;
    private final SecuredEmailTypeAdapterManager securedEmailTypeAdapterManager;
    private final SecuredUserAdapterManager securedUserAdapterManager;
    private final SecuredUDFAdapterManager securedUDFAdapterManager;
    private final SecuredWorkflowAdapterManager securedWorkflowAdapterManager;
    private final SecuredFilterAdapterManager securedFilterAdapterManager = new SecuredFilterAdapterManager();
    private final SecuredStepAdapterManager securedStepAdapterManager = new SecuredStepAdapterManager();
    private final UserAdapterManager userAdapterManager = new UserAdapterManager();
    private final UDFAdapterManager udfAdapterManager = new UDFAdapterManager();
    private final AuthAdapterManager authAdapterManager = new AuthAdapterManager();
    private final WorkflowAdapterManager workflowAdapterManager = new WorkflowAdapterManager();
    private final AclAdapterManager aclAdapterManager = new AclAdapterManager();
    private final FilterNotifyAdapterManager filterNotifyAdapterManager = new FilterNotifyAdapterManager();
    private final IndexAdapterManager indexAdapterManager = new IndexAdapterManager();
    private final ServiceAdapterManager serviceAdapterManager;
    private final POP3AdapterManager pop3AdapterManager;

    /**
     * Each line hands a single candidate to adapters(), so each list holds zero or one adapter; a
     * manager gets an empty list when its adapter declines.
     */
    private AdapterManager() {
        // The init() calls run in the order of these lines, from the long-text adapter down to the
        // POP3 one.
        longtextAdapterManager = new LongtextAdapterManager(adapters(new BaseLongtextAdapter()));
        licenseAdapterManager = new LicenseAdapterManager(adapters(new BaseLicenseAdapter()));
        securedAclAdapterManager = new SecuredAclAdapterManager(adapters(new BaseSecuredAclAdapter()));
        securedEmailTypeAdapterManager = new SecuredEmailTypeAdapterManager(adapters(new BaseSecuredEmailTypeAdapter()));
        securedUserAdapterManager = new SecuredUserAdapterManager(adapters(new BaseSecuredUserAdapter()));
        securedUDFAdapterManager = new SecuredUDFAdapterManager(adapters(new BaseSecuredUDFAdapter()));
        securedWorkflowAdapterManager = new SecuredWorkflowAdapterManager(adapters(new BaseSecuredWorkflowAdapter()));
        serviceAdapterManager = new ServiceAdapterManager(adapters(new BasePOP3ServiceAdapter()));
        pop3AdapterManager = new POP3AdapterManager(adapters(new PostProcessingPOP3Adapter()));
    }

    /**
     * Synchronized, so threads racing on the first call still share one instance and the adapters'
     * init() methods run only once.
     */
    public static synchronized AdapterManager getInstance() {
        if (instance == null) instance = new AdapterManager();
        return instance;
    }

    /** the adapters whose init() answers true */
    private static ArrayList adapters(Object... candidates) {
        // A raw ArrayList, so its elements are Objects that each manager must cast; the
        // candidates' order is kept.
        ArrayList l = new ArrayList();
        // The varargs loop visits each candidate once; with no candidates the list comes back
        // empty.
        for (Object a : candidates) {
            try {
                // getMethod finds only a public init() with no parameters, inherited ones
                // included; Boolean.TRUE.equals turns a null result, as from a void init(), or any
                // non-Boolean into a rejection instead of an exception.
                if (Boolean.TRUE.equals(a.getClass().getMethod("init").invoke(a))) l.add(a);
                else logger.info(a.getClass().getName() + " is not used: init() answered false");
            } catch (Exception e) {
                // Reflection wraps an exception thrown inside init() in InvocationTargetException,
                // so its cause is logged to show the real failure; a missing or inaccessible
                // method has no cause and is logged itself.
                logger.info(a.getClass().getName() + " is not used: init() failed: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        // Each call returns a new list; no candidate appears twice unless it was passed twice.
        return l;
    }

    /**
     * Every getter returns the same final manager for the singleton's life; none creates a new
     * one.
     */
    public LongtextAdapterManager getLongtextAdapterManager() {
        return longtextAdapterManager;
    }

    /**
     * The license manager may hold no adapter if BaseLicenseAdapter declined in init().
     */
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

    public SecuredAclAdapterManager getSecuredAclAdapterManager() {
        return securedAclAdapterManager;
    }

    public SecuredEmailTypeAdapterManager getSecuredEmailTypeAdapterManager() {
        return securedEmailTypeAdapterManager;
    }

    public SecuredUserAdapterManager getSecuredUserAdapterManager() {
        return securedUserAdapterManager;
    }

    public SecuredUDFAdapterManager getSecuredUDFAdapterManager() {
        return securedUDFAdapterManager;
    }

    public SecuredWorkflowAdapterManager getSecuredWorkflowAdapterManager() {
        return securedWorkflowAdapterManager;
    }

    public SecuredFilterAdapterManager getSecuredFilterAdapterManager() {
        return securedFilterAdapterManager;
    }

    public SecuredStepAdapterManager getSecuredStepAdapterManager() {
        return securedStepAdapterManager;
    }

    public UserAdapterManager getUserAdapterManager() {
        return userAdapterManager;
    }

    public UDFAdapterManager getUDFAdapterManager() {
        return udfAdapterManager;
    }

    public AuthAdapterManager getAuthAdapterManager() {
        return authAdapterManager;
    }

    public WorkflowAdapterManager getWorkflowAdapterManager() {
        return workflowAdapterManager;
    }

    public AclAdapterManager getAclAdapterManager() {
        return aclAdapterManager;
    }

    public FilterNotifyAdapterManager getFilterNotifyAdapterManager() {
        return filterNotifyAdapterManager;
    }

    public IndexAdapterManager getIndexAdapterManager() {
        return indexAdapterManager;
    }

    /**
     * Built from BasePOP3ServiceAdapter; its list is empty when that adapter's init() answered
     * false or failed.
     */
    public ServiceAdapterManager getServiceAdapterManager() {
        return serviceAdapterManager;
    }

    /**
     * Built from PostProcessingPOP3Adapter, with an empty list when its init() did not answer
     * true.
     */
    public POP3AdapterManager getPOP3AdapterManager() {
        return pop3AdapterManager;
    }
}
