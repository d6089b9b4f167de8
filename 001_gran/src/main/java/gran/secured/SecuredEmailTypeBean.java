package gran.secured;

import com.vallalio.soap.bean.EmailTypeBean;

import gran.app.session.SessionContext;
import gran.exception.GranException;
import gran.model.EmailType;
import gran.tools.BaseWrapper;

/**
 * An email type as one session sees it: all of it when the session sees its owner (the users it
 * manages and its managers, whose email types it may use), else the id alone.
 */
public class SecuredEmailTypeBean extends Secured {
    private String id;
    private String name;
    private String userId;
    private String typeId;
    private String templateId;

    public SecuredEmailTypeBean(EmailType et, SessionContext sc) throws GranException {
        this.id = et.getId();
        this.sc = sc;
        String owner = et.getUser() != null ? et.getUser().getId() : null;
        if (owner == null || sc.userOnSight(owner)) {
            this.userId = owner;
            this.name = et.getName();
            this.typeId = et.getType() != null ? et.getType().getId() : null;
            this.templateId = et.getTemplate() != null ? et.getTemplate().getId() : null;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public boolean canUpdate() throws GranException {
        return userId != null && sc.allowedByUser(userId);
    }

    public int compareTo(Object o) {
        SecuredEmailTypeBean e = (SecuredEmailTypeBean) o;
        return compare(id, name, e.getId(), e.getName());
    }

    public EmailTypeBean getSOAP() {
        EmailTypeBean bean = new EmailTypeBean();
        bean.setId(id);
        bean.setName(BaseWrapper.decodeString(name));
        bean.setUserId(userId);
        bean.setTypeId(typeId);
        bean.setTemplateId(templateId);
        return bean;
    }
}
