package gran.app.adapter.kernel.notify;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.app.filter.TaskList;
import gran.app.session.SessionManager;
import gran.cache.MessageCacheItem;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.EmailType;
import gran.model.User;
import gran.secured.SecuredTaskBean;
import gran.tools.BaseWrapper;
import gran.tools.MailWriter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import freemarker.core.TemplateClassResolver;
import freemarker.template.Template;

/**
 * Notifications of changes to tasks, written with the recipient's email type template.
 */
public class FilterNotifyAdapterManager {

    /**
     * The data a template is rendered with: "task", the changed task; "items", the tasks under
     * it that pass the filter; "filter", the filter; and "message", the message (gran.model.Message)
     * the mail tells of, absent for an empty msgId.
     */
    public Map getDataMap(String sessionId, SecuredTaskBean task, String msgId, String filterId, ArrayList items) throws GranException {
        Map data = new HashMap();
        data.put("task", task);
        data.put("items", items);
        data.put("filter", AdapterManager.getInstance().getSecuredFindAdapterManager().findFilterById(sessionId, filterId));
        if (msgId != null && msgId.length() > 0)
            for (Iterator it = TaskCacheManager.getInstance().find(task.getId()).getMessages().iterator(); it.hasNext();) {
                MessageCacheItem m = (MessageCacheItem) it.next();
                if (m.getMessage().getId().equals(msgId)) data.put("message", m.getMessage());
            }
        return data;
    }

    /**
     * Mails the user, from mail.from under the name of the user fromUserId, the template of their
     * email type rendered with getDataMap as they see the task, with the tasks under it that pass
     * the filter they have chosen on it (TaskList.getTaskList2 with withUdf) and the message msgId.
     * Nothing is sent while vallalio.sendMail is off, nor to a user without an email address or
     * email type.
     */
    public void sendNotification(String msgId, String taskId, String fromUserId, String toUserId, boolean withUdf) throws GranException {
        User to = UserCacheManager.getInstance().find(toUserId).getUser();
        EmailType type = to.getEmailType();
        if (!Config.getInstance().isSendMail() || to.getEmail() == null || to.getEmail().length() == 0 || type == null || type.getTemplate() == null) return;
        String sessionId = SessionManager.getInstance().create(toUserId);
        try {
            SecuredTaskBean task = new SecuredTaskBean(taskId, SessionManager.getInstance().getSessionContext(sessionId));
            String filterId = AdapterManager.getInstance().getSecuredFilterAdapterManager().getCurrentFilterId(sessionId, taskId, toUserId);
            FValue fv = filterId != null ? AdapterManager.getInstance().getSecuredFilterAdapterManager().getFValue(sessionId, filterId).getFValue() : null;
            ArrayList items = new TaskList(task).getTaskList2(sessionId, fv, withUdf);
            StringWriter text = new StringWriter();
            Template template = new Template(type.getId(), new StringReader(BaseWrapper.decodeString(AdapterManager.getInstance().getLongtextAdapterManager().getLongtext(type.getTemplate().getId()))));
            template.setNewBuiltinClassResolver(TemplateClassResolver.ALLOWS_NOTHING_RESOLVER);
            template.process(getDataMap(sessionId, task, msgId, filterId, items), text);

            javax.mail.Session mail = Config.getInstance().getSession();
            String charset = Config.getInstance().getEncoding();
            String contentType = type.getType() != null ? type.getType().getName() : "text/plain";
            MimeMessage m = new MimeMessage(mail);
            m.setFrom(new InternetAddress(mail.getProperty("mail.from"), UserCacheManager.getInstance().find(fromUserId).getUser().getName(), charset));
            m.setRecipients(javax.mail.Message.RecipientType.TO, InternetAddress.parse(to.getEmail()));
            m.setSubject(BaseWrapper.decodeString(task.getNumber() + " " + task.getName()), charset);
            m.setText(text.toString(), charset, contentType.substring(contentType.indexOf('/') + 1));
            new MailWriter(mail).forward(m, m.getAllRecipients());
        } catch (GranException e) {
            throw e;
        } catch (Exception e) {
            throw new GranException(e);
        } finally {
            SessionManager.getInstance().remove(sessionId);
        }
    }
}
