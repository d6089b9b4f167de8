package gran.cache;

import gran.app.Config;
import gran.app.adapter.kernel.udf.UDFValue;
import gran.exception.GranException;
import gran.model.Acl;
import gran.model.Task;
import gran.model.Udf;
import gran.model.Udfval;
import gran.tools.BaseWrapper;
import gran.tools.formatter.DateFormatter;
import gran.tools.formatter.HourFormatter;

import java.io.File;
import java.sql.Timestamp;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * A cached task and the values computed from the database about it. The computed values are kept
 * in four groups, which TaskCacheManager's invalidate* methods clear: the roles from the ACL
 * rows, the subtree (children, counts, budgets), the messages and the UDFs.
 * <p>
 * Access rules: an ACL row (task, user, role, override) gives the user the role on its task and
 * on every task below it. A row with override set replaces the roles the user holds through the
 * ancestors of its task, and one with override set and no role takes them away. A user has
 * access to a task while they hold a role on it.
 */
public class TaskCacheItem {
    /** the length of the short description */
    private static final int SHORT = 200;

    private final Task task;
    HashMap<String, ArrayList<String>> roles;
    Tree tree;
    ArrayList<MessageCacheItem> messages;
    Udfs udf;

    static class Tree {
        ArrayList<String> children = new ArrayList<String>();
        int total;
        double actualBudget;
    }

    static class Udfs {
        ArrayList<Udf> current = new ArrayList<Udf>();
        ArrayList<Udf> all = new ArrayList<Udf>();
        HashMap<String, UDFValue> values = new HashMap<String, UDFValue>();
    }

    TaskCacheItem(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    public String getDescription() {
        return task.getDescription();
    }

    public String getTaskNameCutted() {
        return task.getTaskNameCutted();
    }

    /** the description, written in Markdown, as HTML */
    public String getWikiParsedDescription() {
        return wiki(BaseWrapper.decodeString(task.getDescription()));
    }

    /** the start of the description, cut at a word boundary of the locale, as HTML */
    public String getShortWikiParsedDescription(String locale) {
        String text = BaseWrapper.decodeString(task.getDescription());
        if (text != null && text.length() > SHORT) {
            BreakIterator words = BreakIterator.getWordInstance(DateFormatter.toLocale(locale));
            words.setText(text);
            int end = words.preceding(SHORT);
            text = text.substring(0, end > 0 ? end : SHORT).trim() + "...";
        }
        return wiki(text);
    }

    private static String wiki(String text) {
        if (text == null) return null;
        return HtmlRenderer.builder().escapeHtml(true).build().render(Parser.builder().build().parse(text));
    }

    /**
     * The ids from the task stopId down to this task, both included; from the root when stopId is
     * null. Null when stopId is not this task or above it.
     */
    public ArrayList<String> getTaskIdChain(String stopId) {
        ArrayList<String> chain = new ArrayList<String>();
        for (Task t = task; t != null; t = t.getParent()) {
            chain.add(0, t.getId());
            if (t.getId().equals(stopId)) return chain;
        }
        return stopId == null ? chain : null;
    }

    /**
     * The ids of the roles each user holds on this task, by user id, from the ACL rows on the
     * tasks from the root down to this one.
     */
    private synchronized HashMap<String, ArrayList<String>> roles() throws GranException {
        if (roles == null) {
            HashMap<String, ArrayList<String>> r = new HashMap<String, ArrayList<String>>();
            List acl = TaskCacheManager.getInstance().getAcl();
            for (String taskId : getTaskIdChain(null)) {
                for (Iterator it = acl.iterator(); it.hasNext();) {
                    Acl a = (Acl) it.next();
                    if (!a.getTask().getId().equals(taskId)) continue;
                    ArrayList<String> held = r.get(a.getUser().getId());
                    if (held == null) r.put(a.getUser().getId(), held = new ArrayList<String>());
                    if (a.getOverride() != null && a.getOverride().intValue() != 0) held.clear();
                    if (a.getPrstatus() != null && !held.contains(a.getPrstatus().getId()))
                        held.add(a.getPrstatus().getId());
                }
            }
            roles = r;
        }
        return roles;
    }

    /** the ids of the roles the user holds on this task */
    public ArrayList<String> getAllowedPrstatuses(String userId) throws GranException {
        ArrayList<String> held = roles().get(userId);
        return held != null ? new ArrayList<String>(held) : new ArrayList<String>();
    }

    public boolean hasAccess(String userId) throws GranException {
        ArrayList<String> held = roles().get(userId);
        return held != null && !held.isEmpty();
    }

    /** the ids of the users who have access to this task */
    public TreeSet getAllowedUsers() throws GranException {
        TreeSet<String> users = new TreeSet<String>();
        for (Map.Entry<String, ArrayList<String>> e : roles().entrySet())
            if (!e.getValue().isEmpty()) users.add(e.getKey());
        return users;
    }

    private synchronized Tree tree() throws GranException {
        if (tree == null) {
            Tree t = new Tree();
            t.children.addAll(TaskCacheManager.query("select t.id from t in class gran.model.Task where t.parent.id=? order by length(t.number), t.number", task.getId()));
            t.actualBudget = task.getAbudget() != null ? task.getAbudget().doubleValue() : 0;
            for (String id : t.children) {
                Tree child = TaskCacheManager.getInstance().find(id).tree();
                t.total += 1 + child.total;
                t.actualBudget += child.actualBudget;
            }
            tree = t;
        }
        return tree;
    }

    /** the ids of the direct subtasks, by number */
    public ArrayList<String> getChildren() throws GranException {
        return tree().children;
    }

    public int getChildrenCount() throws GranException {
        return tree().children.size();
    }

    public boolean hasSubtasks() throws GranException {
        return !tree().children.isEmpty();
    }

    /** the number of all the tasks below this one */
    public Integer getTotalChildrenCount() throws GranException {
        return Integer.valueOf(tree().total);
    }

    /** the hours spent on this task and on all the tasks below it */
    public Double getActualBudget() throws GranException {
        return Double.valueOf(tree().actualBudget);
    }

    public String getActualBudgetFmt(String locale, String format) throws GranException {
        return HourFormatter.format(getActualBudget(), format, DateFormatter.toLocale(locale));
    }

    public String getBudgetFmt(String format) {
        return HourFormatter.format(task.getBudget(), format);
    }

    /** the whole hours of the budget */
    public String getBudgetHours() {
        return task.getBudget() != null ? String.valueOf(minutes() / 60) : null;
    }

    /** the minutes of the budget past the whole hours */
    public String getBudgetMinutes() {
        return task.getBudget() != null ? String.valueOf(minutes() % 60) : null;
    }

    private long minutes() {
        return Math.round(task.getBudget().doubleValue() * 60d);
    }

    /** the messages of the task, oldest first */
    public synchronized ArrayList getMessages() throws GranException {
        if (messages == null) {
            ArrayList<MessageCacheItem> l = new ArrayList<MessageCacheItem>();
            for (Iterator it = TaskCacheManager.query("from m in class gran.model.Message where m.task.id=? order by m.time", task.getId()).iterator(); it.hasNext();)
                l.add(new MessageCacheItem((gran.model.Message) it.next()));
            messages = l;
        }
        return messages;
    }

    public Integer getMessageCount() throws GranException {
        return Integer.valueOf(getMessages().size());
    }

    /** the later of the task's update date and its newest message */
    public Timestamp getLastUpdateDate() throws GranException {
        Timestamp last = task.getUpdatedate();
        for (Iterator it = getMessages().iterator(); it.hasNext();) {
            Timestamp t = ((MessageCacheItem) it.next()).getMessage().getTime();
            if (t != null && (last == null || t.after(last))) last = t;
        }
        return last;
    }

    /** the page of the task: its properties, its messages, its subtasks or its uploads */
    public String getTaskLink() {
        return link("task");
    }

    public String getMessagesLink() {
        return link("messages");
    }

    public String getSubtasksLink() {
        return link("subtasks");
    }

    public String getUploadLink() {
        return link("uploads");
    }

    private String link(String page) {
        return "/" + page + "?id=" + task.getId();
    }

    /**
     * The task's cut name as an HTML link: to the task with viewTask, else to its messages with
     * viewMessage, else the name alone.
     */
    public String getLink(String prefix, boolean canViewTask, boolean canViewMessage) {
        String name = task.getTaskNameCutted();
        if (canViewTask) return "<a href=\"" + prefix + getTaskLink() + "\">" + name + "</a>";
        if (canViewMessage) return "<a href=\"" + prefix + getMessagesLink() + "\">" + name + "</a>";
        return name;
    }

    /** the names of the files uploaded to the task, in the upload directory */
    public ArrayList getAttachments() {
        String[] files = new File(Config.getInstance().getUploadDir(), task.getId()).list();
        ArrayList<String> l = new ArrayList<String>();
        if (files != null) {
            Arrays.sort(files);
            l.addAll(Arrays.asList(files));
        }
        return l;
    }

    /**
     * The UDFs of the task: those of this task and of the tasks above it, then those of its
     * workflow; and their values, stored on the task's own UDF source.
     */
    private synchronized Udfs udf() throws GranException {
        if (udf == null) {
            Udfs u = new Udfs();
            List<String> chain = getTaskIdChain(null);
            String workflow = task.getCategory() != null && task.getCategory().getWorkflow() != null ? task.getCategory().getWorkflow().getId() : null;
            for (Iterator it = TaskCacheManager.query("from u in class gran.model.Udf order by u.order", null).iterator(); it.hasNext();) {
                Udf d = (Udf) it.next();
                gran.model.Udfsource s = d.getUdfsource();
                if (s.getTask() != null && s.getTask().getId().equals(task.getId())) u.current.add(d);
                if (s.getTask() != null && chain.contains(s.getTask().getId())
                        || s.getWorkflow() != null && s.getWorkflow().getId().equals(workflow)) {
                    u.all.add(d);
                    u.values.put(d.getId(), new UDFValue(d, null));
                }
            }
            for (Iterator it = TaskCacheManager.query("from v in class gran.model.Udfval where v.udfsource.task.id=?", task.getId()).iterator(); it.hasNext();) {
                Udfval v = (Udfval) it.next();
                if (u.values.containsKey(v.getUdf().getId())) u.values.put(v.getUdf().getId(), new UDFValue(v.getUdf(), v));
            }
            udf = u;
        }
        return udf;
    }

    /** the UDFs defined on this task */
    public ArrayList getCurrentTaskUDFs() throws GranException {
        return udf().current;
    }

    /** the UDFs that apply to this task */
    public ArrayList getUDFs() throws GranException {
        return udf().all;
    }

    /** the values of the UDFs that apply to this task, by UDF id */
    public HashMap getUDFValues() throws GranException {
        return udf().values;
    }

    /** the values a filter can test: those of UDFs with a stored value, not a script */
    public HashMap getFilterUDFValues() throws GranException {
        HashMap<String, UDFValue> h = new HashMap<String, UDFValue>();
        for (UDFValue v : udf().values.values())
            if (v.getUdf().getScript() == null) h.put(v.getUdf().getId(), v);
        return h;
    }

    /** the values of the UDFs marked visible */
    public HashMap getVisibleUDFValues() throws GranException {
        HashMap<String, UDFValue> h = new HashMap<String, UDFValue>();
        for (UDFValue v : udf().values.values())
            if (v.getUdf().getVisible() != null && v.getUdf().getVisible().intValue() != 0) h.put(v.getUdf().getId(), v);
        return h;
    }
}
