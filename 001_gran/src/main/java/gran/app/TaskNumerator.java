package gran.app;

import gran.app.adapter.AdapterManager;
import gran.exception.GranException;

import java.util.Iterator;

/**
 * Numbers new tasks: each gets one more than the highest number stored or given. The servers of a
 * cluster share the database, so there the highest stored number is read for each new task.
 */
public class TaskNumerator {
    private static TaskNumerator instance;

    /** the highest number; -1 until read */
    private long last = -1;

    public static synchronized TaskNumerator getInstance() {
        if (instance == null) instance = new TaskNumerator();
        return instance;
    }

    /** reads the highest number stored; numbers that are not whole numbers are passed over */
    public synchronized void initTaskNumbers() throws GranException {
        long max = 0;
        for (Iterator it = AdapterManager.getInstance().getFindAdapterManager().query("select t.number from t in class gran.model.Task", null).iterator(); it.hasNext();) {
            String number = (String) it.next();
            if (number != null && number.trim().matches("\\d{1,18}")) max = Math.max(max, Long.parseLong(number.trim()));
        }
        last = max;
    }

    /** the number of a new task */
    public synchronized String next() throws GranException {
        if (last < 0 || Config.getInstance().isCluster()) initTaskNumbers();
        return String.valueOf(++last);
    }
}
