// Stand-in for JasperReports' old package: the scriptlet base, handed on to net.sf.jasperreports.
package dori.jasper.engine;

/**
 * A scriptlet that does nothing at each step until a subclass says otherwise; its value getters
 * answer with this package's exception.
 */
public class JRDefaultScriptlet extends net.sf.jasperreports.engine.JRDefaultScriptlet {

    public Object getParameterValue(String name) throws JRScriptletException {
        try {
            return super.getParameterValue(name);
        } catch (net.sf.jasperreports.engine.JRScriptletException e) {
            throw new JRScriptletException(e);
        }
    }

    public Object getVariableValue(String name) throws JRScriptletException {
        try {
            return super.getVariableValue(name);
        } catch (net.sf.jasperreports.engine.JRScriptletException e) {
            throw new JRScriptletException(e);
        }
    }
}
