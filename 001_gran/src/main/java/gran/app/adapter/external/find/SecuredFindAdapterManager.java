/*
 * Turns an id into a secured bean bound to the caller's session context. A null id returns null
 * before the session is looked up or anything is loaded. For workflows, statuses, ACLs and the
 * other model types, the object is first fetched through FindAdapterManager and handed to the
 * bean, while task and user beans are built from the bare id. The context comes from
 * getSessionContext, so no SessionManager.check runs here, unlike in the filter and step managers.
 */
package gran.app.adapter.external.find;

import gran.app.adapter.AdapterManager;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.exception.GranException;
import gran.model.Acl;
import gran.model.Category;
import gran.model.EmailType;
import gran.model.Filter;
import gran.model.Priority;
import gran.model.Prstatus;
import gran.model.Resolution;
import gran.model.Status;
import gran.model.Workflow;
import gran.secured.SecuredAclBean;
import gran.secured.SecuredCategoryBean;
import gran.secured.SecuredEmailTypeBean;
import gran.secured.SecuredFilterBean;
import gran.secured.SecuredPriorityBean;
import gran.secured.SecuredPrstatusBean;
import gran.secured.SecuredResolutionBean;
import gran.secured.SecuredStatusBean;
import gran.secured.SecuredTaskBean;
import gran.secured.SecuredUserBean;
import gran.secured.SecuredWorkflowBean;

/**
 * Finds an object by id and gives it as its session sees it. A null id gives null; an unknown one
 * a GranException.
 */
public class SecuredFindAdapterManager {

    /**
     * Looked up afresh on every find call; nothing is kept between calls.
     */
    private static SessionContext sc(String sessionId) {
        return SessionManager.getInstance().getSessionContext(sessionId);
    }

    /**
     * Returns a plain Object, so each caller casts it back to the same class it passed in.
     */
    private static Object load(Class c, String id) throws GranException {
        return AdapterManager.getInstance().getFindAdapterManager().find(c, id);
    }

    /**
     * The bean gets the id itself, so no model object is loaded here; the same holds for
     * findUserById.
     */
    public SecuredTaskBean findTaskById(String sessionId, String id) throws GranException {
        return id == null ? null : new SecuredTaskBean(id, sc(sessionId));
    }

    public SecuredUserBean findUserById(String sessionId, String id) throws GranException {
        return id == null ? null : new SecuredUserBean(id, sc(sessionId));
    }

    /**
     * For example, findWorkflowById(s, null) returns null at once, while a non-null id is loaded
     * as a Workflow and then wrapped with the session context.
     */
    public SecuredWorkflowBean findWorkflowById(String sessionId, String id) throws GranException {
        return id == null ? null : new SecuredWorkflowBean((Workflow) load(Workflow.class, id), sc(sessionId));
    }

    public SecuredPrstatusBean findPrstatusById(String sessionId, String id) throws GranException {
        return id == null ? null : new SecuredPrstatusBean((Prstatus) load(Prstatus.class, id), sc(sessionId));
    }

    public SecuredFilterBean findFilterById(String sessionId, String id) throws GranException {
        return id == null ? null : new SecuredFilterBean((Filter) load(Filter.class, id), sc(sessionId));
    }

    public SecuredCategoryBean findCategoryById(String sessionId, String id) throws GranException {
        return id == null ? null : new SecuredCategoryBean((Category) load(Category.class, id), sc(sessionId));
    }

    public SecuredStatusBean findStatusById(String sessionId, String id) throws GranException {
        return id == null ? null : new SecuredStatusBean((Status) load(Status.class, id), sc(sessionId));
    }

    public SecuredResolutionBean findResolutionById(String sessionId, String id) throws GranException {
        return id == null ? null : new SecuredResolutionBean((Resolution) load(Resolution.class, id), sc(sessionId));
    }

    public SecuredPriorityBean findPriorityById(String sessionId, String id) throws GranException {
        return id == null ? null : new SecuredPriorityBean((Priority) load(Priority.class, id), sc(sessionId));
    }

    public SecuredAclBean findAclById(String sessionId, String id) throws GranException {
        return id == null ? null : new SecuredAclBean((Acl) load(Acl.class, id), sc(sessionId));
    }

    public SecuredEmailTypeBean findEmailTypeById(String sessionId, String id) throws GranException {
        return id == null ? null : new SecuredEmailTypeBean((EmailType) load(EmailType.class, id), sc(sessionId));
    }
}
