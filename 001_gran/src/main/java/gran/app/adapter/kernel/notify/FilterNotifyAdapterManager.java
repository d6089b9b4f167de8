package gran.app.adapter.kernel.notify;

import gran.app.adapter.AdapterManager;
import gran.cache.MessageCacheItem;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.secured.SecuredTaskBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
}
