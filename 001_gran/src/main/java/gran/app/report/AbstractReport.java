package gran.app.report;

import gran.secured.SecuredReportBean;

import java.util.Map;

/**
 * What every report is made from: the stored report, the gran session that asks for it and the
 * init parameters it is given.
 */
public abstract class AbstractReport {
    protected SecuredReportBean report;
    protected String session;
    protected Map initParameters;
}
