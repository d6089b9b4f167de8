/*
 * Builds one session's view of a task from a TaskCacheItem. The constructor copies fields in two
 * tiers: the onSight tier holds the names, number, category, workflow, status and parent. The
 * allowedByAcl tier adds the people, description, budgets and dates, and most of those also need
 * their own view action. The other methods do one of three things. Some return the copied fields,
 * some resolve stored ids to secured beans through the secured find adapter, and some fetch the
 * cache item again by id from TaskCacheManager. Those fetches use a copied field or flag as a
 * gate, so hidden data comes back as null, empty or false. getSOAP flattens the copied fields into
 * a TaskBean.
 */
package gran.secured;

import com.vallalio.soap.bean.TaskBean;

import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.udf.UDFValue;
import gran.app.session.SessionContext;
import gran.cache.Action;
import gran.cache.MessageCacheItem;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.model.Task;
import gran.model.Udf;
import gran.tools.BaseWrapper;
import gran.tools.Logger;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class SecuredTaskBean extends Secured implements Comparable {
    private static transient Logger logger = new Logger(SecuredTaskBean.class);

    /**
     * The "#" pattern prints whole numbers with no fraction digits and no grouping.
     */
    private NumberFormat numberFormat = new DecimalFormat("#");

    private String id;

    /**
     * For many cache-backed getters below, whether abudget or budget is non-null decides if the
     * cache is asked at all; the stored values themselves are not what those getters return.
     */
    private Double abudget;
    private Double budget;
    private java.sql.Timestamp closedate;
    private java.sql.Timestamp deadline;
    private String description;
    private String name;
    private String nameCutted;
    private String number;
    private String shortname;
    private java.sql.Timestamp submitdate;
    private java.sql.Timestamp updatedate;

    public  String categoryId;
    private String statusId;
    /**
     * Copied from the status flag, or 0 when the task has no status. isOvertime treats the value 1
     * as finished.
     */
    private Integer finishStatus;
    private String resolutionId;
    private String priorityId;
    private String submitterId;
    private String handlerId;
    private String parentId;
    private String workflowId;

    /**
     * allowedByAcl is set only inside the onSight branch of the constructor, so when it is true
     * onSight is true too.
     */
    private boolean allowedByAcl;
    private boolean onSight;

    /**
     * These resolvers call sc directly, so they need a session context; the session-less
     * constructor leaves sc null.
     */
    public SecuredCategoryBean getCategory() throws GranException {
        return AdapterManager.getInstance().
                getSecuredFindAdapterManager().
                findCategoryById(sc.getId(), categoryId);
    }

    public SecuredStatusBean getStatus() throws GranException {
        return AdapterManager.getInstance().
                getSecuredFindAdapterManager().
                findStatusById(sc.getId(), statusId);
    }

    public SecuredResolutionBean getResolution() throws GranException {
        return AdapterManager.getInstance().
                getSecuredFindAdapterManager().
                findResolutionById(sc.getId(), resolutionId);
    }

    public SecuredPriorityBean getPriority() throws GranException {
        return AdapterManager.getInstance().
                getSecuredFindAdapterManager().
                findPriorityById(sc.getId(), priorityId);
    }

    public SecuredUserBean getSubmitter() throws GranException {
        return AdapterManager.getInstance().
                getSecuredFindAdapterManager().
                findUserById(sc.getId(), submitterId);
    }

    public SecuredUserBean getHandler() throws GranException {
        return AdapterManager.getInstance().
                getSecuredFindAdapterManager().
                findUserById(sc.getId(), handlerId);
    }

    public SecuredTaskBean getParent() throws GranException {
        return AdapterManager.getInstance().
                getSecuredFindAdapterManager().
                findTaskById(sc.getId(), parentId);

    }

    public SecuredWorkflowBean getWorkflow() throws GranException {
        return AdapterManager.getInstance().
                getSecuredFindAdapterManager().
                findWorkflowById(sc.getId(), workflowId);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortname() {
        return shortname;
    }

    public Timestamp getSubmitdate() {
        return submitdate;
    }

    public Timestamp getUpdatedate() {
        return updatedate;
    }

    public Timestamp getClosedate() {
        return closedate;
    }

    public String getDescription() throws GranException {
        return description;
    }

    public Double getAbudget() throws GranException {
        return abudget;
    }

    public Double getBudget() throws GranException {
        return budget;
    }

    public Timestamp getDeadline() throws GranException {
        return deadline;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Casts the argument, so comparing with any other type throws ClassCastException. The work is
     * done by the inherited compare, given both id and name pairs.
     */
    public int compareTo(Object o) {
        SecuredTaskBean m = (SecuredTaskBean) o;
        return compare(id, name, m.getId(), m.getName());
    }


    /**
     * A null description gates the lookup, but the parsed text is taken from the cache item, not
     * from the stored description field.
     */
    public String getWikiParsedDescription() throws GranException {
        return description != null ? TaskCacheManager.getInstance().find(id).getWikiParsedDescription() : null;
    }

    public String getShortWikiParsedDescription() throws GranException {
        return description != null ? TaskCacheManager.getInstance().find(id).getShortWikiParsedDescription(sc.getLocale()) : null;
    }

    public Double getActualBudget() throws GranException {
        return abudget != null ? TaskCacheManager.getInstance().find(id).getActualBudget() : null;
    }

    /**
     * Gated by allowedByAcl, while getChildrenCount below needs only onSight.
     */
    public Integer getMessageCount() throws GranException {
        return allowedByAcl ? TaskCacheManager.getInstance().find(id).getMessageCount() : null;
    }

    public Timestamp getUpdateDate() throws GranException {
        return updatedate != null ? TaskCacheManager.getInstance().find(id).getLastUpdateDate() : null;
    }

    public Integer getChildrenCount() throws GranException {
        return onSight ? new Integer(TaskCacheManager.getInstance().find(id).getChildrenCount()) : null;
    }

    /**
     * Each child id is wrapped with the same session, and each child runs its own visibility
     * checks in its constructor. A child hidden from the session therefore still appears, with its
     * id set and its other fields null. When access is denied or the cache has no children, the
     * result is an empty list, not null.
     */
    public ArrayList getChildren() throws GranException {

        ArrayList l = new ArrayList();
        if (allowedByAcl) {
            ArrayList<String> children = TaskCacheManager.getInstance().find(id).getChildren();
            if (children != null) {
                for (Iterator it = children.iterator(); it.hasNext();) {

                    l.add(new SecuredTaskBean(TaskCacheManager.getInstance().find((String)it.next()), getSecure()));
                }
                return l;
            }
        }
        return l;
    }

    /**
     * Returns an empty list, never null, when access is denied or the cache item has no messages.
     */
    public ArrayList getMessages() throws GranException {

        ArrayList l = new ArrayList();
        if (allowedByAcl) {
            ArrayList messages = TaskCacheManager.getInstance().find(id).getMessages();
            if (messages != null) {
                for (Iterator it = messages.iterator(); it.hasNext();) {

                    l.add(new SecuredMessageBean((MessageCacheItem)it.next(), getSecure()));
                }
                return l;
            }
        }
        return l;
    }


    public Integer getTotalChildrenCount() throws GranException {
        return onSight ? TaskCacheManager.getInstance().find(id).getTotalChildrenCount() : null;
    }

    /**
     * The 0.001 threshold counts a zero or near-zero budget as no budget; for example a budget of
     * 0.0005 gives false.
     */
    public boolean hasBudget() throws GranException {
        boolean result = false;
        if (onSight)
            if (budget != null && budget.floatValue() > 0.001f)
                result = true;
        return result;
    }

    public boolean hasTime() throws GranException {
        boolean result = false;
        if (onSight)
            if (deadline != null)
                result = true;
        return result;
    }

    /**
     * The abudget null check stops getActualBudget from returning null before floatValue is called
     * on it. Example: budget 10 and an actual budget of 12 give true. A GranException from the
     * cache is printed and read as not over budget.
     */
    public boolean isOverbudget() {
        try {
            boolean result = false;
            if (onSight)
                if (budget != null && abudget != null && budget.floatValue() > 0.001f && getActualBudget().floatValue() > budget.floatValue())
                    result = true;
            return result;
        } catch (GranException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Example: a deadline set yesterday with finishStatus 0 gives true, while the same deadline
     * with finishStatus 1 gives false.
     */
    public boolean isOvertime() throws GranException {
        boolean result = false;
        if (onSight)
            if (deadline != null && finishStatus != null && finishStatus.intValue() != 1 && deadline.before(new Timestamp(System.currentTimeMillis())))
                result = true;
        return result;
    }


    public String getBudgetFmt(String format) throws GranException {
        return budget != null ? TaskCacheManager.getInstance().find(id).getBudgetFmt(format) : "";
    }

    public String getActualBudgetFmt(String format) throws GranException {
        return abudget != null ? TaskCacheManager.getInstance().find(id).getActualBudgetFmt(getSecure().getLocale(), format) : "";
    }

    public String getLink(String prefix) throws GranException {
        return TaskCacheManager.getInstance().find(id).getLink(prefix, getSecure().canAction(Action.viewTask,id), getSecure().canAction(Action.viewMessage,id));
    }


    public boolean hasSubtasks() throws GranException {
        boolean result = false;
        if (allowedByAcl)
            result = TaskCacheManager.getInstance().find(id).hasSubtasks();
        return result;
    }

    /**
     * The order sets the priority. A task both over budget and past its deadline gets "bdgover". A
     * task with a budget that is not exceeded but past its deadline gets "timeover" rather than
     * "bdg".
     */
    public String getArrowId() throws GranException {
        if (isOverbudget()) {
            return "bdgover";
        } else if (isOvertime()) {
            return "timeover";
        } else if (hasBudget()) {
            return "bdg";
        } else if (hasTime()) {
            return "time";
        } else {
            return "normal";
        }
    }

    /**
     * These link getters catch any exception, including a failed cache lookup, and return null
     * instead.
     */
    public String getTaskLink() {
        try {
            return TaskCacheManager.getInstance().find(id).getTaskLink();
        } catch (Exception e) {
            return null;
        }
    }

    public String getMessagesLink() {
        try {
            return TaskCacheManager.getInstance().find(id).getMessagesLink();
        } catch (Exception e) {
            return null;
        }
    }

    public String getSubtasksLink() {
        try {
            return TaskCacheManager.getInstance().find(id).getSubtasksLink();
        } catch (Exception e) {
            return null;
        }
    }

    public String getUploadLink() {
        try {
            return TaskCacheManager.getInstance().find(id).getUploadLink();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Gets the format used for task numbers
     *
     * @return The number format
     */
    private final NumberFormat getNumberFormat() {

        return numberFormat;

    }

    /**
     * Gets the formatted task number
     *
     * @return The task number, or an empty string if there is none
     */
    public String getTaskNumber() {

        // The number is parsed as an int, so leading zeros drop: "0042" gives "42". Non-numeric
        // text, or a value outside int range, throws NumberFormatException.
        if ((number == null) || (number.equals(""))) {
            return "";
        } else {
            return getNumberFormat().format(new Integer(number).longValue());
        }

    }


    /**
     * The keys of the cache item's map are kept and only the values are wrapped. The gate is the
     * viewTaskUdf action alone, not this bean's flags.
     */
    public HashMap getUDFValues() throws GranException {
        logger.call(new StringBuffer("getUDFValues called, ").append(this.id).toString());
        HashMap h = new HashMap();

        if (sc.canAction(Action.viewTaskUdf, id)) {
            HashMap values = TaskCacheManager.getInstance().find(id).getUDFValues();
            Iterator it = values.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                h.put(key, new SecuredUDFValueBean((UDFValue) values.get(key), sc));
            }
            return h;
        } else {
            return h;
        }
    }


    public ArrayList getCurrentTaskUDFs() throws GranException {
        logger.call(new StringBuffer("getCurrentTaskUDFs called, ").append(this.id).toString());
        ArrayList c = new ArrayList();
        // Every UDF here is wrapped as a task UDF, whatever its source.
        if (sc.canAction(Action.viewTaskCustomization, id)) {
            ArrayList u = TaskCacheManager.getInstance().find(id).getCurrentTaskUDFs();
            if (u != null) {
                for (Iterator it = u.iterator(); it.hasNext();) {

                    c.add(new SecuredTaskUDFBean((Udf) it.next(), sc));
                }
                return c;
            }
        }
        return c;
    }

    public ArrayList getUDFs() throws GranException {
        logger.call(new StringBuffer("getUDFs called, ").append(this.id).toString());
        ArrayList c = new ArrayList();
        if (sc.canAction(Action.viewTaskUdf, id)) {
            ArrayList udfs = TaskCacheManager.getInstance().find(id).getUDFs();
            if (udfs != null) {
                for (Iterator it = udfs.iterator(); it.hasNext();) {
                    Udf u = (Udf) it.next();
                    // A UDF whose source has a task becomes a task UDF bean; any other becomes a
                    // workflow UDF bean.
                    if (u.getUdfsource().getTask() != null)
                        c.add(new SecuredTaskUDFBean(u, sc));
                    else
                        c.add(new SecuredWorkflowUDFBean(u, sc));
                }
                return c;
            }
        }
        return c;
    }

    public HashMap getFilterUDFValues() throws GranException {
        HashMap r = new HashMap();
        if (onSight) {
            // The result is keyed by UDF id rather than by the cache map's keys; when two values
            // share a UDF id, the later one in iteration replaces the earlier.
            HashMap h = TaskCacheManager.getInstance().find(id).getFilterUDFValues();
            Iterator i = h.values().iterator();
            while (i.hasNext()) {
                UDFValue u = (UDFValue) i.next();
                r.put(u.getUdf().getId(), new SecuredUDFValueBean(u, getSecure()));
            }
        }
        return r;

    }

    public HashMap getVisibleUDFValues() throws GranException {
        // No check of onSight or allowedByAcl is made here; every value the cache item returns is
        // wrapped and keyed by UDF id.
        HashMap h = TaskCacheManager.getInstance().find(id).getVisibleUDFValues();
        HashMap r = new HashMap();
        Iterator i = h.values().iterator();
        while (i.hasNext()) {
            UDFValue u = (UDFValue) i.next();
            r.put(u.getUdf().getId(), new SecuredUDFValueBean(u, getSecure()));
        }
        return r;
    }

    public String getTaskNameCutted() {
        return nameCutted;
    }


    /**
     * Each chain element is prefixed with " => ", so the text starts with the separator: a chain
     * A, B gives " => A => B". An empty chain gives "".
     */
    public String getTextTaskPath() throws GranException {
        StringBuffer pathBuf = new StringBuffer();

        Iterator chainIt = AdapterManager.getInstance().
                getSecuredTaskAdapterManager().
                getTaskChain(sc.getId(), null, id).iterator();

        while (chainIt.hasNext()) {
            SecuredTaskBean item = (SecuredTaskBean) chainIt.next();
            pathBuf.append(new StringBuffer(" => ").append(item.getName()));
        }

        return pathBuf.toString();
    }

    public ArrayList getAttachments() throws GranException {
        // Returns null when denied, unlike the list getters above, which return empty lists.
        return allowedByAcl && sc.canAction(Action.viewUploads, id) ? TaskCacheManager.getInstance().find(id).getAttachments() : null;
    }

    public boolean hasAttachments() throws GranException {
        boolean result = false;
        if (allowedByAcl && sc.canAction(Action.viewUploads, id))
            result = !TaskCacheManager.getInstance().find(id).getAttachments().isEmpty();
        return result;
    }

    public String getBudgetHours() throws GranException {
        return budget != null ? TaskCacheManager.getInstance().find(id).getBudgetHours() : null;
    }

    public String getBudgetMinutes() throws GranException {
        return budget != null ? TaskCacheManager.getInstance().find(id).getBudgetMinutes() : null;
    }

    /**
     * Orders by the cut name, and breaks ties by comparing name plus id as strings. Example: two
     * tasks named "Fix" with ids "7" and "12" compare as "Fix7" against "Fix12", so "12" sorts
     * first. When either object is not a task bean, the pair compares as equal.
     */
    public static Comparator getShortNameComparator() {
        return new Comparator() {

            public final int compare(Object o1, Object o2) {

                if ((o1 instanceof SecuredTaskBean) && (o2 instanceof SecuredTaskBean)) {
                    SecuredTaskBean t1 = (SecuredTaskBean) o1;
                    SecuredTaskBean t2 = (SecuredTaskBean) o2;

                    String name1 = t1.getTaskNameCutted();
                    String name2 = t2.getTaskNameCutted();

                    int i = name1.compareTo(name2);

                    if (i == 0) {
                        return new StringBuffer().append(name1).append(t1.id).toString().compareTo(new StringBuffer().append(name2).append(t2.id).toString());
                    }

                    return i;
                }

                return 0;

            }

        };
    }

    /**
     * The hash depends on id alone, so beans for the same task built for different sessions hash
     * alike.
     */
    public int hashCode() {
        return this.id.hashCode();
    }

    /**
     * Asks the session again rather than reading the stored allowedByAcl flag.
     */
    public boolean canUpdate() throws GranException {
        return getSecure().allowedByACL(this.getId());
    }

    public TaskBean getSOAP() throws GranException {
        TaskBean bean = new TaskBean();
        bean.setAbudget(this.abudget);
        bean.setBudget(this.budget);
        bean.setCategoryId(this.categoryId);
        // Missing dates are sent as -1 rather than null. finishStatus and the two visibility flags
        // are not sent.
        bean.setClosedate(this.closedate != null ? this.closedate.getTime() : -1);
        bean.setDeadline(this.deadline != null ? this.deadline.getTime() : -1);
        bean.setDescription(BaseWrapper.decodeString(this.description));
        bean.setHandlerId(this.handlerId);
        bean.setId(this.id);
        bean.setName(BaseWrapper.decodeString(this.name));
        bean.setNameCutted(BaseWrapper.decodeString(this.nameCutted));
        bean.setNumber(this.number);
        bean.setParentId(this.parentId);
        bean.setPriorityId(this.priorityId);
        bean.setResolutionId(this.resolutionId);
        bean.setShortname(BaseWrapper.decodeString(this.shortname));
        bean.setStatusId(this.statusId);
        bean.setSubmitdate(this.submitdate != null ? this.submitdate.getTime() : -1);
        bean.setSubmitterId(this.submitterId);
        bean.setUpdatedate(this.updatedate != null ? this.updatedate.getTime() : -1);
        bean.setWorkflowId(this.workflowId);
        return bean;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getResolutionId() {
        return resolutionId;
    }

    public String getPriorityId() {
        return priorityId;
    }

    public String getSubmitterId() {
        return submitterId;
    }

    public String getHandlerId() {
        return handlerId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getWorkflowId() {
        return workflowId;
    }


    /**
     * Leaves every field null and both flags false.
     */
    public SecuredTaskBean() {
        initDefaults();
    }

    public SecuredTaskBean(TaskCacheItem item, SessionContext sec) throws GranException {
        initDefaults();
        logger.call("SecuredTaskBean");
        this.id = item.getTask().getId();
        sc = sec;
        Task t = item.getTask();

        // The assignment inside the condition both records the check in onSight and gates the
        // block.
        if (onSight = sec.taskOnSight(id)) {
            this.name = t.getName();
            this.shortname = t.getShortname();
            this.nameCutted = t.getTaskNameCutted();
            this.number = t.getNumber();
            this.categoryId = t.getCategory() != null ? t.getCategory().getId() : null;
            this.workflowId = t.getCategory() != null && t.getCategory().getWorkflow() != null ? t.getCategory().getWorkflow().getId() : null;
            this.statusId = t.getStatus() != null ? t.getStatus().getId() : null;
            this.finishStatus = t.getStatus() != null ? t.getStatus().getIsfinish() : new Integer(0);
            this.parentId = t.getParent() != null ? t.getParent().getId() : null;

            // This check is evaluated only for tasks already on sight.
            if (allowedByAcl = sc.allowedByACL(id)) {

                // When the action is denied the field keeps its default of null.
                if (sc.canAction(Action.viewTaskResolution, id))
                    this.resolutionId = getSecure().canAction(Action.viewTaskResolution, id) && t.getResolution() != null ? t.getResolution().getId() : null;

                if (sc.canAction(Action.viewTaskPriority, id))
                    this.priorityId = (t.getPriority()!=null && getSecure().canAction(Action.viewTaskPriority, id)) ? t.getPriority().getId():null;

                // Submitter and handler ids need only the ACL check, with no separate view action.
                this.submitterId = t.getSubmitter() != null ? t.getSubmitter().getId() : null;
                this.handlerId = t.getHandler() != null ? t.getHandler().getId() : null;
                // The description comes from the cache item, not from the task model.
                this.description = sc.canAction(Action.viewTaskDescription, id) ? item.getDescription() : null;
                this.abudget = sc.canAction(Action.viewTaskActualBudget, id) ? t.getAbudget() : null;
                this.budget = sc.canAction(Action.viewTaskBudget, id) ? t.getBudget() : null;
                this.closedate = sc.canAction(Action.viewTaskCloseDate, id) ? t.getClosedate() : null;
                this.deadline = sc.canAction(Action.viewTaskDeadline, id) ? t.getDeadline() : null;
                this.submitdate = sc.canAction(Action.viewTaskSubmitDate, id) ? t.getSubmitdate() : null;
                this.updatedate = sc.canAction(Action.viewTaskLastUpdated, id) ? t.getUpdatedate() : null;
            }
        }

    }

    //This constructor gets the TaskCacheItem from the cache
    public SecuredTaskBean(String taskid, SessionContext sec) throws GranException {
        this(TaskCacheManager.getInstance().find(taskid), sec);
    }

    private void initDefaults() {
        allowedByAcl = false;
        onSight = false;
    }

    /**
     * Конструктор с указанием Id задачи, без контекста сессии;
     * заполняет только имена задачи
     * @param taskid - id задачи
     * @throws GranException
     */
    public SecuredTaskBean(String taskid) throws GranException {
        // Without a session, sc is null and both flags stay false. nameCutted comes from the cache
        // item here, whereas the session constructor takes it from the task.
        initDefaults();
        TaskCacheItem tci = TaskCacheManager.getInstance().find(taskid);
        this.id = taskid;
        this.sc = null;
        this.name = tci.getTask().getName();
        this.shortname = tci.getTask().getShortname();
        this.nameCutted = tci.getTaskNameCutted();
    }

}
