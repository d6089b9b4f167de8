// Stand-in for JasperReports' old package: the data source type, handed on to net.sf.jasperreports.
package dori.jasper.engine;

/**
 * A report's rows, as JasperReports reads them.
 */
public interface JRDataSource extends net.sf.jasperreports.engine.JRDataSource {
}
