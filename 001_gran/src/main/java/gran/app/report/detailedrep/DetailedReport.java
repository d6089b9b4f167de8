/*
 * Builds a detailed task report for the reporting engine. getReportParameters fills a map of
 * localized column labels, titles, the session id and two loaded sub-reports. getDatasource runs
 * the report's filter over the tasks under the task chosen in the tree and turns each task into
 * one row of values. getReportFile opens the compiled main template. Row values and the key array
 * in getDatasource are matched by position, so the two must change together, and the report, task
 * id and session given to the four-argument constructor are read by the methods here.
 */
package gran.app.report.detailedrep;

import dori.jasper.engine.JRDataSource;
import dori.jasper.engine.util.JRLoader;

import gran.app.I18n;
import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.app.filter.TaskList;
import gran.app.report.AbstractReport;
import gran.app.report.GeneralReport;
import gran.app.report.HibernateQueryResultDataSource;
import gran.app.report.ReportGenerator;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.exception.GranException;
import gran.secured.SecuredReportBean;
import gran.secured.SecuredTaskBean;
import gran.tools.BaseWrapper;
import gran.tools.formatter.DateFormatter;
import gran.tools.formatter.HourFormatter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Detailed report class.
 */

public class DetailedReport extends AbstractReport
    implements GeneralReport {

    /**
     * Id of the task picked in the tree; it roots the task list the filter runs over and is the
     * start of the parent chain used to build sub-task names.
     */
    private String taskId;

    /**
     * Get report parameters
     *
     * @param servletContext servlet context used to load the sub-reports
     * @return Map with report parameters
     */
    public Map getReportParameters(ServletContext servletContext) throws GranException {

        // Prepare session context
        SessionContext sc = SessionManager.getInstance().getSessionContext(session);

        // Keys are the parameter names the template reads; most values are labels resolved for the
        // user's locale, so the same template prints in any language that has a bundle.
        Map map = new HashMap();

        // Column header labels for the task fields of the main report.
        map.put("id", I18n.getString(sc.getLocale(), "ReportGenerator.java.ID"));
        map.put("number", I18n.getString(sc.getLocale(), "ReportGenerator.java.TASKNUMBER"));
        map.put("name", I18n.getString(sc.getLocale(), "ReportGenerator.java.TASKNAME"));
        map.put("short_name", I18n.getString(sc.getLocale(), "ReportGenerator.java.ALIAS"));
        map.put("category", I18n.getString(sc.getLocale(), "ReportGenerator.java.CATEGORY"));
        map.put("status", I18n.getString(sc.getLocale(), "ReportGenerator.java.STATUS"));
        map.put("resolution", I18n.getString(sc.getLocale(), "ReportGenerator.java.RESOLUTION"));
        map.put("priority", I18n.getString(sc.getLocale(), "ReportGenerator.java.PRIORITY"));
        map.put("submitter", I18n.getString(sc.getLocale(), "ReportGenerator.java.SUBMITTER"));
        map.put("handler", I18n.getString(sc.getLocale(), "ReportGenerator.java.HANDLER"));
        map.put("update_date", I18n.getString(sc.getLocale(), "ReportGenerator.java.UPDATE_DATE"));
        map.put("deadline", I18n.getString(sc.getLocale(), "ReportGenerator.java.DEADLINE"));
        map.put("close_date", I18n.getString(sc.getLocale(), "ReportGenerator.java.CLOSE_DATE"));
        map.put("update_date", I18n.getString(sc.getLocale(), "ReportGenerator.java.UPDATE_DATE"));
        map.put("submit_date", I18n.getString(sc.getLocale(), "ReportGenerator.java.SUBMIT_DATE"));
        map.put("budget", I18n.getString(sc.getLocale(), "ReportGenerator.java.BUDGET"));
        map.put("abudget", I18n.getString(sc.getLocale(), "ReportGenerator.java.ABUDGET"));
        map.put("description", I18n.getString(sc.getLocale(), "ReportGenerator.java.DESCRIPTION"));
        map.put("tasknumber", I18n.getString(sc.getLocale(), "ReportGenerator.java.TASKNUMBER"));
        map.put("childcount", I18n.getString(sc.getLocale(), "ReportGenerator.java.CHILDCOUNT"));
        map.put("messgecount", I18n.getString(sc.getLocale(), "ReportGenerator.java.MESSAGECOUNT"));

        // The session id is passed as a parameter so that UdfScriptlet can rebuild the session
        // context for every row while the report fills.
        map.put("report_id", report.getId());
        map.put("topTitle", BaseWrapper.decodeString(report.getName()));
        map.put("sessionid", session);

        // Labels used by the messages sub-report.
        map.put("msgInfo", I18n.getString(sc.getLocale(), "Messages.inc.INFO"));
        map.put("msgDescription", I18n.getString(sc.getLocale(), "Messages.inc.DESCRIPTION"));
        map.put("msgTypeTitle", I18n.getString(sc.getLocale(), "Messages.inc.MESSAGE_TYPE"));
        map.put("msgHandlerTitle", I18n.getString(sc.getLocale(), "Messages.inc.HANDLER"));
        map.put("msgResolutionTitle", I18n.getString(sc.getLocale(), "Messages.inc.RESOLUTION"));
        map.put("msgHoursTitle", I18n.getString(sc.getLocale(), "Messages.inc.HOURS"));
        map.put("msgHoursFormat", I18n.getString(sc.getLocale(), "ListReport.java.FORMAT"));

        // Title labels for priority, deadline and budget.
        map.put("msgPriorityTitle", I18n.getString(sc.getLocale(), "TaskTitle.inc.PRIORITY"));
        map.put("msgDeadlineTitle", I18n.getString(sc.getLocale(), "TaskTitle.inc.DEADLINE"));
        map.put("msgBudgetTitle", I18n.getString(sc.getLocale(), "TaskTitle.inc.BUDGET"));

        // The compiled UDF and messages sub-reports are loaded from the web application and passed
        // as parameters so the main template can embed them; any failure here, or while building
        // the bottom title, surfaces as a GranException.
        try {
            // Bottom title is label: value pairs joined by semicolons, e.g. filter Open, task Root
            // and type Detailed give "Filter: Open; Task: Root; Type: Detailed" with English
            // labels.
            map.put("bottomTitle",
                BaseWrapper.decodeString(
                    new StringBuffer()
                        .append(I18n.getString(sc.getLocale(), "ListReport.java.FILTER")).append(": ").append(report.getFilter().getName()).append("; ")
                        .append(I18n.getString(sc.getLocale(), "ListReport.java.TASK")).append(": ").append(report.getTask().getName()).append("; ")
                        .append(I18n.getString(sc.getLocale(), "ListReport.java.TYPE")).append(": ").append(report.getRtypeName())
                        .toString()));

            // Populate udf sub-report
            map.put("UdfSubreport", JRLoader.loadObject(servletContext.getResourceAsStream("/html/reports/UdfSubreport.jasper")));

            // Populate messages sub-report
            map.put("MessagesSubreport", JRLoader.loadObject(servletContext.getResourceAsStream("/html/reports/MessagesSubreport.jasper")));

        } catch (Exception e) {
            throw new GranException(e);
        }

        return map;
    }

    /**
     * Get datasource for report data
     *
     * @return Datasource with one row per task
     */
    public JRDataSource getDatasource() throws GranException {

        // Prepare session context
        SessionContext sc = SessionManager.getInstance().getSessionContext(session);

        // One Object[] per task, in the order the task list returns the tasks.
        List retlist = new ArrayList();

        ArrayList col = null;
        String[] keys = null;

        try {

            // Get report filter
            FValue fv = ReportGenerator.getInstance().getFValue(report.getId());

            // prepare date formatter
            DateFormatter dateFormatter = new DateFormatter(sc.getTimezone(), sc.getLocale());

            // Get list of task by filter
            TaskList taskList = new TaskList(new SecuredTaskBean(taskId, sc));
            // Tasks under the tree task that pass the report's filter; each element is cast to
            // SecuredTaskBean below.
            col = taskList.getTaskList2(session, fv, true);

            for (Iterator it = col.iterator(); it.hasNext();) {

                SecuredTaskBean tci = (SecuredTaskBean) it.next();

                // Values are added in a fixed order that must match the keys array further down:
                // element 0 is task_id, element 1 task_name, and so on.
                List list = new ArrayList();

                // get task parameters
                list.add(tci.getId());

                // Prefix of ancestor names; it stays empty unless the filter has a subtask value,
                // so a plain listing shows only the task's own name.
                StringBuffer st = new StringBuffer("");
                // With the subtask option, the chain from the tree task down to this task is
                // walked to build a path-like name.
                if (fv != null && fv.get("subtask") != null) {
                    // Try to access all parents, to make list of sub-names
                    List tasks = AdapterManager.getInstance().getSecuredTaskAdapterManager().
                        getTaskChain(session, taskId, tci.getId());
                    for (Iterator parentIt = tasks.iterator(); parentIt.hasNext();) {
                        SecuredTaskBean taskBean = (SecuredTaskBean) parentIt.next();
                        // The task itself is skipped here because its own name is appended after
                        // the prefix, e.g. a chain P, Q, T for task T gives "P=>Q=>T".
                        if (!tci.getId().equals(taskBean.getId()))
                            st.append(taskBean.getName()).append("=>");
                    }
                }
                list.add(BaseWrapper.decodeString(st.toString() + tci.getName()));
                // Missing text fields get an empty string rather than null in these columns.
                list.add(tci.getShortname() != null ? BaseWrapper.decodeString(tci.getShortname()) : "");
                list.add(tci.getDescription() != null ? BaseWrapper.decodeString(tci.getDescription()) : "");
                list.add(tci.getNumber() != null ? tci.getNumber() : "");
                // For category, status, resolution, submitter and handler the row holds only the
                // referenced object's name, or an empty string when it is absent.
                list.add(tci.getCategory() != null ? tci.getCategory().getName() : "");
                list.add(tci.getStatus() != null ? tci.getStatus().getName() : "");
                list.add(tci.getResolution() != null ? tci.getResolution().getName() : "");
                list.add(tci.getSubmitter() != null ? tci.getSubmitter().getName() : "");
                list.add(tci.getHandler() != null ? tci.getHandler().getName() : "");
                // Dates go through the formatter built from the user's timezone and locale.
                list.add(dateFormatter.parse(tci.getDeadline()));
                list.add(dateFormatter.parse(tci.getClosedate()));
                list.add(dateFormatter.parse(tci.getSubmitdate()));
                list.add(dateFormatter.parse(tci.getUpdateDate()));
                // Budget is shown only when above 0.0001, so a null or zero budget leaves the cell
                // empty, while 2.5 is formatted with the locale's hour format.
                list.add(
                    tci.getBudget() != null && tci.getBudget().floatValue() > 0.0001F ?
                        HourFormatter.format(
                        tci.getBudget(), I18n.getString(sc.getLocale(), "ListReport.java.FORMAT")
                    ) :
                        "");
                // The actual budget is formatted without that check, so it appears even when zero.
                list.add(
                    HourFormatter.format(
                    tci.getActualBudget(), I18n.getString(sc.getLocale(), "ListReport.java.FORMAT")
                ));
                // Counts are added as returned, without formatting.
                list.add(tci.getMessageCount());
                list.add(tci.getTotalChildrenCount());
                list.add(tci.getPriority() != null ? tci.getPriority().getName() : "");

                // Converted to an array so each row is a plain Object[] indexed like keys.
                retlist.add(list.toArray());
            }

            // Names by which the template reads each row value, position for position with the
            // list above: task_id names element 0 and priority_name names element 18.
            keys = new String[]{"task_id",
                                "task_name",
                                "task_shortname",
                                "task_description",
                                "task_number",
                                "category_name",
                                "status_name",
                                "resolution_name",
                                "task_submittername",
                                "task_handlername",
                                "task_deadline",
                                "task_closedate",
                                "task_submitdate",
                                "task_updatedate",
                                "task_budget",
                                "task_abudget",
                                "task_messagecount",
                                "task_childcount",
                                "priority_name",
                                "udf1", "udf2", "udf3", "udf4", "udf5", "udf6", "udf7", "udf8", "udf9", "udf10"
                                  };

            // Wraps the rows and key names as the data source the engine iterates; UdfScriptlet
            // reads task_id from the current row.
            return new HibernateQueryResultDataSource(retlist, keys);

        } catch (Exception e) {
            throw new GranException(e);
        }

    }

    /**
     * Get report *.jasper file
     *
     * @param servletContext servlet context used to load the report
     * @return Report file
     */
    public InputStream getReportFile(ServletContext servletContext) throws GranException {

        try {
            // getResourceAsStream returns null rather than throwing when the resource is absent,
            // so a null result means no template at that path.
            return servletContext.getResourceAsStream("/html/reports/DetailedReport.jasper");
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * Empty constructor
     */
    public DetailedReport() {
        super();
    }

    /**
     * The constructor
     *
     * @param report         report bean
     * @param taskId         task id from tree
     * @param session        gran session id
     * @param initParameters init parameters
     */
    public DetailedReport(SecuredReportBean report, String taskId, String session, Map initParameters) {
        // report, session and initParameters are fields of AbstractReport; taskId is the only one
        // held here.
        super();
        this.report = report;
        this.taskId = taskId;
        this.session = session;
        this.initParameters = initParameters;
    }
}
