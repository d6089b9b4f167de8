package gran.secured;

import gran.app.session.SessionContext;
import gran.model.ContentType;

/**
 * A content type of email templates. Content types are the fixed data of the product, which every
 * session sees as they are.
 */
public class SecuredContentTypeBean {
    private String id;
    private String name;

    public SecuredContentTypeBean(ContentType ct, SessionContext sc) {
        this.id = ct.getId();
        this.name = ct.getName();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
