// Stand-in for JasperReports' old package: the scriptlet's exception, handed on to net.sf.jasperreports.
package dori.jasper.engine;

/**
 * A failure in a scriptlet's step.
 */
public class JRScriptletException extends net.sf.jasperreports.engine.JRScriptletException {

    public JRScriptletException(Exception e) {
        super(e);
    }
}
