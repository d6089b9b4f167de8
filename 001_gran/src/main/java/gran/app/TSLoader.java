/*
 * Initializes the application in two phases when the servlet container loads this servlet. The
 * first phase loads I18n and Config from the servlet context, picks the Axis server config when
 * SOAP is off, and checks the required system properties. A failure there records the error and
 * skips the second phase. The second phase validates the database, sets up task numbering, runs
 * indexing, and creates the task cache, the Daemon and the cluster session setup. Errors never
 * propagate out of init; they are kept for getInitException to report.
 */
package gran.app;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionManager;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.tools.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;

/**
 *
 * This class initializes the application environment when the servlet is loaded
 *
 */
public class TSLoader
    extends HttpServlet {

    private static transient Logger
        logger = new Logger("TSLoader");

    /**
     * This stays null after a clean init. An exception in either phase replaces it.
     */
    private static GranException
        initException = null;

    public static GranException getInitException() {
        return initException;
    }

    public void init(final ServletConfig config) 
    {
        try 
            {
            // Config has to be loaded here, before any Config.getInstance call below.
            I18n.loadConfig(config.getServletContext());        	
            Config.loadConfig(config.getServletContext());      	
            if(!Config.getInstance().isSOAP())
            	System.setProperty("axis.ServerConfigFile","empty.wsdd");
            
            Config.getInstance().checkCommandLineParametres();

            logger.assertVal(System.getProperty("vallalio.sendMail") != null, "vallalio.sendMail is null");
            logger.assertVal(System.getProperty("vallalio.FormMailNotification") != null, "vallalio.FormMailNotification is null");
            logger.assertVal(System.getProperty("vallalio.siteURL") != null, "vallalio.siteURL is null");
            logger.assertVal(System.getProperty("vallalio.uploadDir") != null, "vallalio.uploadDir is null");
            logger.assertVal(System.getProperty("vallalio.indexDir") != null, "vallalio.indexDir is null");
        } catch (Exception e) { logger.debug("Can't initialize"); initException = new GranException(e); e.printStackTrace(); return; }

        try {
            DatabaseValidator.getInstance().validate();
            TaskNumerator.getInstance().initTaskNumbers();

       	AdapterManager.getInstance().getIndexAdapterManager().index();

       	TaskCacheManager.getInstance();
       	// Calling getInstance is enough to start the Daemon thread, because its constructor starts
       	// it.
       	Daemon.getInstance();
       	SessionManager.getInstance().initializeCluster();
        } catch (Exception e) {
            initException = new GranException(e);
            e.printStackTrace();
        }
    }
}
