/*
 * Looks up the default priority for a workflow and the default resolution for a status through
 * Hibernate, each in its own short-lived session. Each lookup takes the first matching row and
 * forces its lazy associations to load before the session closes, so callers can use them
 * afterwards. Any failure comes out as GranException. The session-id variants wrap the result in a
 * secured bean bound to that user's session context.
 */
package gran.app;

import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.exception.GranException;
import gran.model.Priority;
import gran.model.Resolution;
import gran.secured.SecuredPriorityBean;
import gran.secured.SecuredResolutionBean;
import gran.tools.Logger;

import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;

public class Defaults {
	private static transient Logger
    	log = new Logger("gran.app.Defaults");
	
	public static Priority getPriority(String workflowId) throws GranException {
		try {
			Session
				sess = Config.getInstance().getSessionFactory().openSession();
			try {
				List
					col = sess.createQuery("from p in class gran.model.Priority where p.workflow=? and p.def=1")
						.setString(0, workflowId)
						.setCacheable(true)
						.list();
				if (col == null || col.isEmpty()) {
					return null;
				}
				
				Priority
					pr = (Priority) col.get(0);
				// The priority and its workflow are loaded here because the finally block closes
				// the session before the caller touches them.
				Hibernate.initialize(pr);
				Hibernate.initialize(pr.getWorkflow());
				
				return pr;
			} catch (Exception ex) {
				throw new GranException(ex);
			} 	finally {
				sess.close();
			}
		} 	catch (Exception e) {
			throw new GranException(e);
		} 
	}
	
	public static SecuredPriorityBean getPriority(String sessionId, String workflowId) throws GranException {
		Priority
			priority = Defaults.getPriority(workflowId);
			
		// When no default priority exists, null is returned as is instead of being wrapped in a
		// bean.
		return priority != null ? new SecuredPriorityBean(priority, SessionManager.getInstance().getSessionContext(sessionId)) : null;		
	}
	
	public static SecuredResolutionBean getResolution(String sessionid, String mstatus) throws GranException {
		SessionContext
			sc = SessionManager.getInstance().getSessionContext(sessionid);
		
		log.call("Defaults.getResolution");
		try {
			Session
				sess = Config.getInstance().getSessionFactory().openSession();
			try {
				List
					col = sess.createQuery("from res in class gran.model.Resolution where res.mstatus=? and res.isdefault=1")
						.setString(0, mstatus)
						.setCacheable(true)
						.list();
				// Null here means the status has no default resolution, and callers must handle
				// that case.
				if (col == null || col.isEmpty()) {
					return null;
				}
				
				Resolution
					resolution = (Resolution) col.get(0);
				Hibernate.initialize(resolution);
				Hibernate.initialize(resolution.getMstatus());
				// The chain from resolution to status to workflow is loaded so the secured bean
				// can reach all three after the session closes.
				Hibernate.initialize(resolution.getMstatus().getWorkflow());
				
				return new SecuredResolutionBean(resolution, sc);
			} catch (Exception ex) {
				throw new GranException(ex);
			} 	finally {
				sess.close();
			}
		} 	catch (Exception e) {
			throw new GranException(e);
		} 
	}	
}
