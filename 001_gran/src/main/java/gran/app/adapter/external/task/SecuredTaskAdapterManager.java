package gran.app.adapter.external.task;

import gran.app.Defaults;
import gran.app.TaskNumerator;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.find.FindAdapterManager;
import gran.app.filter.FValue;
import gran.app.filter.TaskList;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.app.slider.Slider;
import gran.cache.Action;
import gran.cache.TaskCacheManager;
import gran.exception.AccessDeniedException;
import gran.exception.GranException;
import gran.exception.InvalidParameterException;
import gran.exception.UserException;
import gran.model.Category;
import gran.model.Priority;
import gran.model.Status;
import gran.model.Task;
import gran.model.User;
import gran.secured.SecuredTaskBean;
import gran.tools.BaseWrapper;
import gran.tools.formatter.HourFormatter;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.hibernate.id.UUIDHexGenerator;

/**
 * The tasks as a session sees them, and their changes. A session changes a task it holds a role
 * on (SessionContext.allowedByACL), makes tasks under such a task for its own user or one it
 * manages, and moves tasks only under such a task. A task's budget, deadline and priority change
 * only with the actions that change them by message: editMessageBudget, editMessageDeadline and
 * editMessagePriority. Each change is followed in the task cache and the full-text index.
 */
public class SecuredTaskAdapterManager {
    /** the tasks on a page of getTaskList */
    private static final int PAGE_SIZE = 50;

    /**
     * What goes with a deleted task: its UDFs and their values, its messages, ACL rows, mail
     * import rules, filters and the choices, notifications, subscriptions and reports on it; it is
     * no longer a user's default project. Each statement takes the task's id.
     */
    private static final String[] DELETE = {
        "delete from gr_udfval where udfval_udfsource in (select udfsource_id from gr_udfsource where udfsource_task=?)",
        "delete from gr_udflist where udflist_udf in (select udf_id from gr_udf, gr_udfsource where udf_udfsource=udfsource_id and udfsource_task=?)",
        "delete from gr_udf where udf_udfsource in (select udfsource_id from gr_udfsource where udfsource_task=?)",
        "delete from gr_udfsource where udfsource_task=?",
        "delete from gr_message where message_task=?",
        "delete from gr_acl where acl_task=?",
        "delete from gr_mailimport where mailimport_task=?",
        "delete from gr_currentfilter where currentfilter_task=?",
        "delete from gr_notification where notification_task=?",
        "delete from gr_subscriber where subscriber_task=?",
        "delete from gr_report where report_task=?",
        "delete from gr_fvalue where fvalue_filter in (select filter_id from gr_filter where filter_task=?)",
        "delete from gr_filter where filter_task=?",
        "update gr_user set user_default_project=null where user_default_project=?",
        "delete from gr_task where task_id=?"};

    private static SessionContext check(String method, String sessionId, Object... namesAndValues) throws GranException {
        return SessionManager.getInstance().check(SecuredTaskAdapterManager.class, method, sessionId, namesAndValues);
    }

    /** the session holds a role on the task */
    private static void allowed(SessionContext sc, String method, String taskId) throws GranException {
        if (!sc.allowedByACL(taskId)) throw new AccessDeniedException(SecuredTaskAdapterManager.class, method, sc);
    }

    private static void onSight(SessionContext sc, String method, String taskId) throws GranException {
        if (!sc.taskOnSight(taskId)) throw new AccessDeniedException(SecuredTaskAdapterManager.class, method, sc);
    }

    private static FindAdapterManager find() {
        return AdapterManager.getInstance().getFindAdapterManager();
    }

    /** the task was made, changed or deleted */
    private static void changed(String taskId) throws GranException {
        TaskCacheManager.getInstance().invalidateWhenUpdate(taskId);
        AdapterManager.getInstance().getIndexAdapterManager().index(taskId);
    }

    /** the tasks of the query, which gives task ids, that the session sees */
    private static ArrayList<String> seen(SessionContext sc, String hql, String value) throws GranException {
        ArrayList<String> l = new ArrayList<String>();
        for (Iterator it = find().query(hql, value).iterator(); it.hasNext();) {
            String id = (String) it.next();
            if (sc.taskOnSight(id)) l.add(id);
        }
        return l;
    }

    /**
     * A task under the parent, submitted by the user, with the next number, the start status and
     * default priority of its category's workflow.
     */
    public String createTask(String sessionId, String parentTaskId, String userId, String categoryId, String name) throws GranException {
        SessionContext sc = check("createTask", sessionId, "parentTaskId", parentTaskId, "userId", userId, "categoryId", categoryId, "name", name);
        allowed(sc, "createTask", parentTaskId);
        if (!sc.allowedByUser(userId)) throw new AccessDeniedException(getClass(), "createTask", sc);
        Category category = (Category) find().find(Category.class, categoryId);
        String workflow = category.getWorkflow() != null ? category.getWorkflow().getId() : null;
        String start = workflow != null ? AdapterManager.getInstance().getWorkflowAdapterManager().getStartStatusId(workflow) : null;
        Priority priority = workflow != null ? Defaults.getPriority(workflow) : null;
        String id = (String) new UUIDHexGenerator().generate(null, null);
        String number = TaskNumerator.getInstance().next();
        find().change(sess -> {
            Task t = new Task();
            Timestamp now = new Timestamp(System.currentTimeMillis());
            t.setId(id);
            t.setNumber(number);
            t.setName(name);
            t.setSubmitdate(now);
            t.setUpdatedate(now);
            t.setCategory(category);
            t.setPriority(priority);
            if (start != null) t.setStatus((Status) sess.load(Status.class, start));
            t.setSubmitter((User) sess.load(User.class, userId));
            t.setParent((Task) sess.load(Task.class, parentTaskId));
            sess.save(t);
        });
        changed(id);
        return id;
    }

    /**
     * Sets the task's fields; an empty deadline takes it away, a null one, priority or parent
     * keeps it, and an empty handler leaves the task without one. The task is not moved under
     * itself or a task below it. With sendMail the users named on the task and its messages,
     * other than the session's, are notified.
     */
    public void updateTask(String sessionId, String taskId, String shortName, String name, String description, String hrs, String mns, String deadline, String categoryId, String priorityId, String parentTaskId, String handlerUserId, boolean sendMail) throws GranException {
        SessionContext sc = check("updateTask", sessionId, "taskId", taskId, "name", name, "categoryId", categoryId);
        allowed(sc, "updateTask", taskId);
        boolean budget = sc.canAction(Action.editMessageBudget, taskId);
        boolean setDeadline = deadline != null && sc.canAction(Action.editMessageDeadline, taskId);
        boolean priority = priorityId != null && sc.canAction(Action.editMessagePriority, taskId);
        Double hours = budget ? new HourFormatter(hrs, mns).DoubleValue() : null;
        Timestamp due;
        try {
            due = setDeadline && deadline.length() > 0 ? sc.getUser().getDateFormatter().parse(deadline) : null;
        } catch (java.text.ParseException e) {
            throw new InvalidParameterException(getClass(), "updateTask", "deadline", sc);
        }
        if (parentTaskId != null) {
            allowed(sc, "updateTask", parentTaskId);
            if (TaskCacheManager.getInstance().find(parentTaskId).getTaskIdChain(taskId) != null) throw new InvalidParameterException(getClass(), "updateTask", "parentTaskId", sc);
        }
        find().change(sess -> {
            Task t = (Task) sess.load(Task.class, taskId);
            t.setShortname(shortName);
            t.setName(name);
            t.setDescription(description);
            t.setCategory((Category) sess.load(Category.class, categoryId));
            if (budget) t.setBudget(hours.doubleValue() != 0 ? hours : null);
            if (setDeadline) t.setDeadline(due);
            if (priority) t.setPriority((Priority) sess.load(Priority.class, priorityId));
            if (parentTaskId != null) t.setParent((Task) sess.load(Task.class, parentTaskId));
            t.setHandler(handlerUserId != null && handlerUserId.length() > 0 ? (User) sess.load(User.class, handlerUserId) : null);
            t.setUpdatedate(new Timestamp(System.currentTimeMillis()));
        });
        changed(taskId);
        if (sendMail)
            for (Iterator it = TaskCacheManager.getInstance().getUsedUsersIdList(taskId).iterator(); it.hasNext();) {
                String userId = (String) it.next();
                if (!userId.equals(sc.getUserId()))
                    AdapterManager.getInstance().getFilterNotifyAdapterManager().sendNotification("", taskId, sc.getUserId(), userId, true);
            }
    }

    /** deletes the task with what goes with it; a task with subtasks or workflows is kept */
    public void deleteTask(String sessionId, String taskId) throws GranException {
        SessionContext sc = check("deleteTask", sessionId, "taskId", taskId);
        allowed(sc, "deleteTask", taskId);
        if (TaskCacheManager.getInstance().find(taskId).hasSubtasks() || !find().query("select w.id from w in class gran.model.Workflow where w.task.id=?", taskId).isEmpty())
            throw new UserException("Can't delete the task \"" + BaseWrapper.decodeString(TaskCacheManager.getInstance().find(taskId).getTask().getName()) + "\": it has subtasks or workflows");
        find().change(sess -> {
            for (String sql : DELETE) FindAdapterManager.update(sess, sql, taskId);
        });
        changed(taskId);
        TaskCacheManager.getInstance().invalidateAcl(taskId);
        TaskCacheManager.getInstance().invalidateUDFWhenChange(taskId);
    }

    /** the first task by number with the name that the session sees; null when there is none */
    public String findTaskIdByName(String sessionId, String name) throws GranException {
        List<String> l = seen(check("findTaskIdByName", sessionId, "name", name), "select t.id from t in class gran.model.Task where t.name=? order by length(t.number), t.number", name);
        return l.isEmpty() ? null : l.get(0);
    }

    /** the task with the number, or else the first by number with the name, that the session sees; null when there is none */
    public String findTaskIdByQuickGo(String sessionId, String quickGo) throws GranException {
        SessionContext sc = check("findTaskIdByQuickGo", sessionId, "quickGo", quickGo);
        List<String> l = seen(sc, "select t.id from t in class gran.model.Task where t.number=?", quickGo.trim());
        return !l.isEmpty() ? l.get(0) : findTaskIdByName(sessionId, BaseWrapper.encodeString(quickGo.trim()));
    }

    /**
     * The tasks from startTaskId (the root when null) down to stopTaskId, both included; empty
     * when startTaskId is not stopTaskId or above it.
     */
    public List<SecuredTaskBean> getTaskChain(String sessionId, String startTaskId, String stopTaskId) throws GranException {
        SessionContext sc = check("getTaskChain", sessionId, "stopTaskId", stopTaskId);
        ArrayList<SecuredTaskBean> l = new ArrayList<SecuredTaskBean>();
        List<String> ids = TaskCacheManager.getInstance().find(stopTaskId).getTaskIdChain(startTaskId);
        if (ids != null)
            for (String id : ids) l.add(new SecuredTaskBean(id, sc));
        return l;
    }

    /** the subtasks of the task that the session sees */
    public List<SecuredTaskBean> getAllowedChildrenSet(String sessionId, String taskId) throws GranException {
        return children(check("getAllowedChildrenSet", sessionId, "taskId", taskId), taskId, null);
    }

    /** the tasks at every level below the task that the session sees */
    public List<SecuredTaskBean> getAllowedChildrenWithSubtasksSet(String sessionId, String taskId) throws GranException {
        FValue all = new FValue();
        all.put("subtask", "1");
        return children(check("getAllowedChildrenWithSubtasksSet", sessionId, "taskId", taskId), taskId, all);
    }

    private static List<SecuredTaskBean> children(SessionContext sc, String taskId, FValue fv) throws GranException {
        onSight(sc, "children", taskId);
        return new TaskList(new SecuredTaskBean(taskId, sc)).getTaskList2(sc.getId(), fv, false);
    }

    /** the name of the nearest project (a task of a project category) from the task up */
    public String getProjectName(String sessionId, String taskId) throws GranException {
        SessionContext sc = check("getProjectName", sessionId, "taskId", taskId);
        onSight(sc, "getProjectName", taskId);
        for (Task t = TaskCacheManager.getInstance().find(taskId).getTask(); t != null; t = t.getParent())
            if (t.getCategory() != null && t.getCategory().getIsproject() != null && t.getCategory().getIsproject().intValue() == 1)
                return BaseWrapper.decodeString(t.getName());
        return null;
    }

    /** the projects, tasks of a project category, that the session sees, by number */
    public List<SecuredTaskBean> getProjectList(String sessionId) throws GranException {
        SessionContext sc = check("getProjectList", sessionId);
        ArrayList<SecuredTaskBean> l = new ArrayList<SecuredTaskBean>();
        for (String id : seen(sc, "select t.id from t in class gran.model.Task where t.category.isproject=1 order by length(t.number), t.number", null))
            l.add(new SecuredTaskBean(id, sc));
        return l;
    }

    /**
     * A page of the tasks under the task that pass the filter (all its children without one) and
     * hold the keyword in their name, short name, number or description, whatever the case. The
     * order names a property of SecuredTaskBean, such as "name" or "deadline", and "desc" after it
     * reverses it; without one the tasks are by number.
     */
    public Slider<SecuredTaskBean> getTaskList(String sessionId, String taskId, String filterId, boolean withUdf, int pageNumber, String keyword, String order) throws GranException {
        SessionContext sc = check("getTaskList", sessionId, "taskId", taskId);
        onSight(sc, "getTaskList", taskId);
        FValue fv = filterId != null ? AdapterManager.getInstance().getSecuredFilterAdapterManager().getFValue(sessionId, filterId).getFValue() : null;
        ArrayList<SecuredTaskBean> l = new ArrayList<SecuredTaskBean>();
        for (Iterator it = new TaskList(new SecuredTaskBean(taskId, sc)).getTaskList2(sessionId, fv, withUdf).iterator(); it.hasNext();) {
            SecuredTaskBean t = (SecuredTaskBean) it.next();
            if (keyword == null || keyword.length() == 0 || contains(keyword, t.getName(), t.getShortname(), t.getNumber(), t.getDescription())) l.add(t);
        }
        if (order != null && order.trim().length() > 0) sort(sc, l, order.trim().split("\\s+"));
        Slider<SecuredTaskBean> slider = new Slider<SecuredTaskBean>(l, PAGE_SIZE, taskId, keyword, order);
        slider.setPage(pageNumber);
        return slider;
    }

    private static boolean contains(String keyword, String... texts) {
        for (String s : texts)
            if (s != null && s.toLowerCase().contains(keyword.toLowerCase())) return true;
        return false;
    }

    /** sorts by the property order[0], empty values last; reversed when order[1] is "desc" */
    private static void sort(SessionContext sc, ArrayList<SecuredTaskBean> l, String[] order) throws GranException {
        ArrayList<Object[]> keyed = new ArrayList<Object[]>();
        try {
            Method get = SecuredTaskBean.class.getMethod("get" + Character.toUpperCase(order[0].charAt(0)) + order[0].substring(1));
            if (!Comparable.class.isAssignableFrom(get.getReturnType())) throw new NoSuchMethodException(order[0]);
            for (SecuredTaskBean t : l) keyed.add(new Object[] {get.invoke(t), t});
        } catch (NoSuchMethodException e) {
            throw new InvalidParameterException(SecuredTaskAdapterManager.class, "getTaskList", "order", sc);
        } catch (Exception e) {
            throw new GranException(e);
        }
        keyed.sort((a, b) -> a[0] == null ? (b[0] == null ? 0 : 1) : b[0] == null ? -1 : ((Comparable) a[0]).compareTo(b[0]));
        l.clear();
        for (Object[] k : keyed) l.add((SecuredTaskBean) k[1]);
        if (order.length > 1 && order[1].equalsIgnoreCase("desc")) Collections.reverse(l);
    }

    /** the other tasks the session sees that are most like the task, by their likeness score */
    public TreeMap<Float, SecuredTaskBean> findSimilar(String sessionId, String taskId) throws GranException {
        SessionContext sc = check("findSimilar", sessionId, "taskId", taskId);
        onSight(sc, "findSimilar", taskId);
        TreeMap<Float, SecuredTaskBean> r = new TreeMap<Float, SecuredTaskBean>();
        for (Map.Entry<String, Float> e : AdapterManager.getInstance().getIndexAdapterManager().similar(taskId).entrySet())
            if (sc.taskOnSight(e.getKey())) r.put(e.getValue(), new SecuredTaskBean(e.getKey(), sc));
        return r;
    }
}
