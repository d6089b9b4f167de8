package gran.app.report;

import dori.jasper.engine.JRDataSource;

import gran.exception.GranException;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * A report that JasperReports fills: its compiled design, its parameters and its rows.
 */
public interface GeneralReport {

    Map getReportParameters(ServletContext servletContext) throws GranException;

    JRDataSource getDatasource() throws GranException;

    InputStream getReportFile(ServletContext servletContext) throws GranException;
}
