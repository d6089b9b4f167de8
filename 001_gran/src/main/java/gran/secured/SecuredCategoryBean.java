package gran.secured;

import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.Category;

/**
 * A task category. Every session sees its name, as tasks show it.
 */
public class SecuredCategoryBean extends Secured {
    private String id;
    private String name;
    private String workflowId;

    public SecuredCategoryBean(Category c, SessionContext sc) {
        this.id = c.getId();
        this.sc = sc;
        this.name = c.getName();
        this.workflowId = c.getWorkflow() != null ? c.getWorkflow().getId() : null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** the session may change the category's workflow */
    public boolean canUpdate() throws GranException {
        return canUpdateWorkflow(workflowId);
    }

    public int compareTo(Object o) {
        SecuredCategoryBean c = (SecuredCategoryBean) o;
        return compare(id, name, c.getId(), c.getName());
    }
}
