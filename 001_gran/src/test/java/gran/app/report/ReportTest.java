/*
 * Builds a small task tree, a list UDF, a message and two stored reports once for the class, then
 * drives DetailedReport, DRLists and Defaults against them. Report data sources are read row by
 * row, and the report is also filled and exported to XML to check its text. A Jetty
 * ServletContextHandler supplies the ServletContext on the webapp folder, from which report files
 * and parameters are loaded. Tests share the tree and the admin session; one adds a number UDF
 * that the others do not read.
 */
package gran.app.report;

import static org.junit.Assert.*;

import com.vallalio.soap.service.Task;
import com.vallalio.soap.service.Udf;

import dori.jasper.engine.JRDataSource;

import gran.app.Defaults;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.external.message.BaseSecuredMessageAdapter;
import gran.app.report.detailedrep.DetailedReport;
import gran.app.report.distribrep.DRLists;
import gran.app.session.SessionManager;
import gran.cache.TaskCacheManager;
import gran.model.Report;
import gran.secured.SecuredReportBean;
import gran.sman.TestDatabase;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignField;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reports on the en.xml database: the project Website under the root task, with the subtasks
 * Design (Colour red, one message, and its own subtask Mockups) and Build; the stored reports
 * "plain" on the filter All tasks and "deep" on a filter with the value subtask.
 */
public class ReportTest {
    private static String admin, website, colour;
    private static ServletContext web;

    @BeforeClass
    public static void database() throws Exception {
        TestDatabase.create("PGSQL");
        // A fresh temporary index directory for the tasks created below.
        System.setProperty("vallalio.indexDir", Files.createTempDirectory("index").toString());
        admin = SessionManager.getInstance().create("1");
        Task tasks = new Task();
        website = tasks.createTask(admin, "1", "1", "1", "Website");
        String design = tasks.createTask(admin, website, "1", "1", "Design");
        tasks.createTask(admin, website, "1", "1", "Build");
        tasks.createTask(admin, design, "1", "1", "Mockups");
        Udf udfs = new Udf();
        colour = udfs.createTaskUdf(admin, website, "Colour", "1", null, "red", "0", 3, "1", "0", null);
        // The UDF was made with "red", so its list holds one item; that item's id is set as
        // Design's value.
        String red = (String) AdapterManager.getInstance().getFindAdapterManager().rows("select udflist_id from gr_udflist where udflist_udf = ?", colour).get(0)[0];
        udfs.setTaskUdfValue(admin, colour, design, red);
        // Made straight through the adapter, this message gives Design its message count of 1 and
        // the message text checked in the XML.
        new BaseSecuredMessageAdapter().createMessageImpl(admin, design, "1", "Drafts sent", "1", "30", null, null, null, null, null, null, null);
        // Inserted directly: report type d, filter 2 with the single value "subtask", and two
        // reports on Website, one on filter 1 and one on filter 2.
        TestDatabase.sql("insert into gr_rtype values ('d', 'Detailed')",
                "insert into gr_filter values ('2', 'Deep', null, 1, 0, null, '1', '1')",
                "insert into gr_fvalue values ('f', 'subtask', '1', '2')",
                "insert into gr_report values ('plain', 'Weekly', 0, 'd', '1', '" + website + "', '1')",
                "insert into gr_report values ('deep', 'Deep', 0, 'd', '2', '" + website + "', '1')");
        ServletContextHandler context = new ServletContextHandler();
        // A relative path, so it resolves against the working directory the tests run from.
        context.setResourceBase("../001_gran/src/main/webapp");
        web = context.getServletContext();
    }

    private static DetailedReport report(String id) throws Exception {
        Report r = (Report) AdapterManager.getInstance().getFindAdapterManager().find(Report.class, id);
        // Wraps the stored report in a SecuredReportBean for the admin session and builds the
        // detailed report for Website.
        return new DetailedReport(new SecuredReportBean(r, SessionManager.getInstance().getSessionContext(admin)), website, admin, null);
    }

    /** the values of the data source's rows under the keys */
    private static List<List<Object>> rows(JRDataSource ds, String... keys) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        // Reads the data source to its end, so the tests ask getDatasource for a new one on every
        // use.
        while (ds.next()) {
            List<Object> row = new ArrayList<>();
            for (String key : keys) {
                // Only the name is set, because the data source is asked for values by field name.
                JRDesignField field = new JRDesignField();
                field.setName(key);
                row.add(ds.getFieldValue(field));
            }
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void theDetailedReportShowsEachTaskWithItsUdfsAndMessages() throws Exception {
        DetailedReport report = report("plain");
        Map parameters = report.getReportParameters(web);
        assertEquals("Name", parameters.get("name"));
        assertEquals("Message type", parameters.get("msgTypeTitle"));
        assertEquals("Filter: All tasks; Task: Website; Type: Detailed", parameters.get("bottomTitle"));
        assertTrue(parameters.get("MessagesSubreport") instanceof JasperReport);
        // Only the direct children Design and Build are rows: Design has one message and one
        // subtask (Mockups), Build has neither, and both show the workflow's default priority
        // Normal.
        assertEquals(List.of(List.of("Design", 1, 1, "Normal"), List.of("Build", 0, 0, "Normal")),
                rows(report.getDatasource(), "task_name", "task_messagecount", "task_childcount", "priority_name"));
        // A key that is not among the row's fields gives null rather than an error.
        assertEquals("a key past the row", null, rows(report.getDatasource(), "udf1").get(0).get(0));

        // A new data source is passed to the fill, since the earlier ones have been read to the
        // end.
        String document = JasperExportManager.exportReportToXml(
                JasperFillManager.fillReport(report.getReportFile(web), parameters, report.getDatasource()));
        for (String text : new String[] {"Weekly", ": Design", ": Build", "Colour: red", "Drafts sent", "Message type: Comment", "Hours: 1:30"})
            assertTrue(text, document.contains(text));
    }

    @Test
    public void aFilterWithSubtasksListsEveryLevelUnderItsPath() throws Exception {
        // With the subtask filter, Mockups appears too; each row is named by its path from Website
        // joined with "=>", and Mockups comes right after Design.
        assertEquals(List.of(List.of("Website=>Design"), List.of("Website=>Design=>Mockups"), List.of("Website=>Build")),
                rows(report("deep").getDatasource(), "task_name"));
    }

    @Test
    public void theDistributionListsTakeListUdfsAsFieldsAndNumberUdfsAsValues() throws Exception {
        String effort = new Udf().createTaskUdf(admin, website, "Effort", "2", null, null, "0", 1, "1", "0", null);
        DRLists lists = DRLists.getInstance();
        // Fields and values are set from the same UDF collection: the list UDF Colour becomes a
        // field and the number UDF Effort a value, each keyed "_udf_" plus its id.
        lists.setFields("en", TaskCacheManager.getInstance().find(website).getUDFValues().values());
        lists.setValues("en", TaskCacheManager.getInstance().find(website).getUDFValues().values());
        lists.setFunctions("en");
        assertEquals("Colour", lists.getFields().get("_udf_" + colour));
        assertEquals("Handler's role", lists.getFields().get("handler_status"));
        assertFalse(lists.getFields().containsKey("_udf_" + effort));
        assertEquals("Effort", lists.getValues().get("_udf_" + effort));
        assertEquals("Number of tasks", lists.getValues().get("taskcount"));
        assertFalse(lists.getValues().containsKey("_udf_" + colour));
        // The function keys come back in alphabetical order.
        assertEquals(List.of("avg", "max", "min", "sum"), new ArrayList<>(lists.getFunctions().keySet()));
    }

    @Test
    public void theDefaultsAreTheWorkflowsPriorityAndTheResolutionOfTheMessageType() throws Exception {
        assertEquals("Normal", Defaults.getPriority(admin, "1").getName());
        // Message type 3 has the resolution Fixed, while type 1 has none and gives null.
        assertEquals("Fixed", Defaults.getResolution(admin, "3").getName());
        assertNull(Defaults.getResolution(admin, "1"));
    }
}
