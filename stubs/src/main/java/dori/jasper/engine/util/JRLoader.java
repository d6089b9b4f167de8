// Stand-in for JasperReports' old package: the loader of compiled reports, handed on to net.sf.jasperreports.
package dori.jasper.engine.util;

import java.io.InputStream;

import net.sf.jasperreports.engine.JRException;

/**
 * Reads a serialized report object, such as a compiled .jasper design.
 */
public final class JRLoader {

    public static Object loadObject(InputStream in) throws JRException {
        return net.sf.jasperreports.engine.util.JRLoader.loadObject(in);
    }
}
