package gran.cache;

import gran.app.adapter.AdapterManager;
import gran.exception.GranException;
import gran.model.Acl;
import gran.model.Message;
import gran.model.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Read-through cache of the tasks. find reads a task from the database on first use and keeps it;
 * the values an item computes (children, messages, budgets, UDFs) are read on first use too. The
 * adapters call the invalidate* method that matches each change after they commit it, and the
 * next read gives the stored values. The ACL rows of all tasks are kept here as one list, because
 * a row on a task applies to all the tasks below it.
 */
public class TaskCacheManager {
    private static TaskCacheManager instance;

    private final HashMap<String, TaskCacheItem> items = new HashMap<String, TaskCacheItem>();
    private List acl;
    /** false when the servers of a cluster share the database: then nothing is kept */
    private boolean keep = true;

    public static synchronized TaskCacheManager getInstance() {
        if (instance == null) instance = new TaskCacheManager();
        return instance;
    }

    public synchronized TaskCacheItem find(String taskId) throws GranException {
        TaskCacheItem item = items.get(taskId);
        if (item == null) {
            item = new TaskCacheItem((Task) load(Task.class, taskId));
            if (keep) items.put(taskId, item);
        }
        return item;
    }

    /** all the ACL rows (gr_acl) */
    public synchronized List getAcl() throws GranException {
        List l = acl;
        if (l == null) {
            l = query("from acl in class gran.model.Acl", null);
            if (keep) acl = l;
        }
        return l;
    }

    /**
     * The ids of the users named on the task or its messages, as submitter or handler.
     */
    public List getUsedUsersIdList(String taskId) throws GranException {
        ArrayList<String> ids = new ArrayList<String>();
        TaskCacheItem tci = find(taskId);
        addUser(ids, tci.getTask().getSubmitter());
        addUser(ids, tci.getTask().getHandler());
        for (Iterator it = tci.getMessages().iterator(); it.hasNext();) {
            Message m = ((MessageCacheItem) it.next()).getMessage();
            addUser(ids, m.getSubmitter());
            addUser(ids, m.getHandler());
        }
        return ids;
    }

    private static void addUser(List<String> ids, gran.model.User u) {
        if (u != null && !ids.contains(u.getId())) ids.add(u.getId());
    }

    /** an ACL row on the task changed: it applies to the tasks below too */
    public synchronized void invalidateAcl(String taskId) {
        acl = null;
        for (TaskCacheItem item : items.values()) item.roles = null;
    }

    /** a UDF value of the task changed */
    public synchronized void invalidateUDF(String taskId) {
        TaskCacheItem item = items.get(taskId);
        if (item != null) item.udf = null;
    }

    /** the UDFs defined on the task changed: they apply to the tasks below too */
    public synchronized void invalidateUDFWhenChange(String taskId) {
        invalidateUDFWhenChange();
    }

    /** UDF definitions changed */
    public synchronized void invalidateUDFWhenChange() {
        for (TaskCacheItem item : items.values()) item.udf = null;
    }

    /** a message of the task was added or removed */
    public synchronized void invalidateWhenChangeMessages(String taskId) {
        TaskCacheItem item = items.get(taskId);
        if (item != null) item.messages = null;
    }

    /**
     * The task was changed, made or moved: it and the tasks below it, whose chain of parents runs
     * through it, are read again, and the children, counts and budgets of all tasks, which sum
     * over subtasks, are computed again.
     */
    public synchronized void invalidateWhenUpdate(String taskId) {
        for (Iterator<TaskCacheItem> it = items.values().iterator(); it.hasNext();) {
            TaskCacheItem item = it.next();
            if (item.getTaskIdChain(taskId) != null) it.remove();
            else item.tree = null;
        }
    }

    /** a workflow, status, priority or resolution changed: the tasks are read again */
    public synchronized void invalidateWhenChangeWorkflow() {
        items.clear();
    }

    /** a message type changed: the messages are read again */
    public synchronized void invalidateMessageWhenChangeWorkflow() {
        for (TaskCacheItem item : items.values()) item.messages = null;
    }

    public synchronized void setKeep(boolean keep) {
        this.keep = keep;
        items.clear();
        acl = null;
    }

    static Object load(Class c, String id) throws GranException {
        return AdapterManager.getInstance().getFindAdapterManager().find(c, id);
    }

    static List query(String hql, String value) throws GranException {
        return AdapterManager.getInstance().getFindAdapterManager().query(hql, value);
    }
}
