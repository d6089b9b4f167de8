/*
 * Fills the report variable UdfCollection with caption and value pairs for the task in the current
 * row, just before each detail row is evaluated. It first runs the MessagesScriptlet row logic,
 * then rebuilds the session context from the sessionid parameter, finds the task by the row's
 * task_id field and turns its UDF values into UdfBean entries.
 */
package gran.app.report.detailedrep;

import dori.jasper.engine.JRScriptletException;

import gran.app.Config;
import gran.app.report.listrep.MessagesScriptlet;
import gran.app.session.SessionContext;
import gran.app.session.SessionManager;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.secured.SecuredTaskBean;
import gran.secured.SecuredUDFValueBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import net.sf.hibernate.Session;

/**
 * Scriptlet that fills the udf collection for each task row.
 */

public class UdfScriptlet extends MessagesScriptlet {

    /**
     * Evaluate this rowset: add record to sub-rowset
     *
     * @throws JRScriptletException
     */
    public void beforeDetailEval() throws JRScriptletException {

        super.beforeDetailEval();

        ArrayList udfs = (ArrayList) getVariableValue("UdfCollection");

        // The collection is reused across rows, so it is emptied first; otherwise earlier tasks'
        // UDFs would pile up.
        udfs.removeAll(udfs);

        String sessionid = (String) getParameterValue("sessionid");
        SessionContext sc = null;
        try {
            sc = SessionManager.getInstance().getSessionContext(sessionid);
            Session sess = Config.getInstance().getSessionFactory().openSession();
            try {
                SecuredTaskBean tci = new SecuredTaskBean(TaskCacheManager.getInstance().find((String) getFieldValue("task_id")), sc);
                HashMap udfcol = tci.getUDFValues();
                // TreeSet orders the values by their natural ordering before they are listed.
                for(Iterator ci = new TreeSet(udfcol.values()).iterator(); ci.hasNext(); ) {
                    String value = "";
                    SecuredUDFValueBean udf = (SecuredUDFValueBean) ci.next();
                    if(udf != null)
                        value = udf.getString(tci);
                    udfs.add(new UdfBean(udf != null?udf.getCaption():"", value));
                }
            } catch(Exception ex){
                throw new GranException(ex);
            } finally {
                // Closed in finally so each row's session is released even when the lookup fails.
                sess.close();
            }
        } catch (Exception e) {
            throw new JRScriptletException(e);
        }
    }
}
