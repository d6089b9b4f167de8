package gran.app.report;

import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.exception.GranException;

/**
 * What the reports share: the values of a stored report's filter.
 */
public class ReportGenerator {
    private static final ReportGenerator instance = new ReportGenerator();

    public static ReportGenerator getInstance() {
        return instance;
    }

    /** the stored values (gr_fvalue) of the report's filter, by key */
    public FValue getFValue(String reportId) throws GranException {
        FValue fv = new FValue();
        for (Object[] row : AdapterManager.getInstance().getFindAdapterManager().rows("select fvalue_key, fvalue_value from gr_fvalue, gr_report where fvalue_filter=report_filter and report_id=?", reportId))
            fv.put((String) row[0], row[1]);
        return fv;
    }
}
