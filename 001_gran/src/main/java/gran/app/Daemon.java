/*
 * A background thread that calls the service adapter's process step once per run interval,
 * checking the clock once a minute. getInstance builds the single instance, and the constructor
 * starts the thread at once because initFields sets autoRun to true. So the first getInstance call
 * is what launches the loop. shutdown only clears atWork, and the loop notices only after its
 * current sleep, up to a minute later.
 */
package gran.app;

import gran.app.adapter.AdapterManager;
import gran.tools.Logger;

import java.util.Date;

public class Daemon
    extends Thread
    implements Runnable {

    private static Daemon
        ourInstance;
    private static transient Logger
        log = new Logger("gran.app.Daemon");

	public boolean isAtWork() {
		return atWork;
	}
	
    public static synchronized Daemon getInstance() {
        if (ourInstance == null)
            ourInstance = new Daemon();
        return ourInstance;
    }

    private static final long MINUTE = 60000;
    private static final long HOUR = MINUTE * 60;

    private Object
        indexLock;
    private long
        runInterval,
        lastRun;
    private volatile boolean
        autoRun, atWork;

    public int getHoursRunInterval() {
        return (int) (runInterval / HOUR);
    }

    public int getMinutesRunInterval() {
        // This is the remainder after whole hours. For example, 90 minutes is 5,400,000 ms, giving
        // 1 hour and (5,400,000 - 3,600,000) / 60,000 = 30 minutes.
        return (int) ((runInterval - (getHoursRunInterval()* HOUR)) / MINUTE);
    }

    public void setRunInterval(int minutes, int hours) {
        // Minutes come first. The int arguments are widened to long by the long constants, so
        // large values do not overflow int.
        runInterval = (minutes * MINUTE) + (hours * HOUR);
    }

    public Date getLastRunDate() {
        return new Date(lastRun);
    }

    public boolean isAutoRunEnabled() {
        return autoRun;
    }

    public void setAutoRunEnabled(boolean value) {
        autoRun = value;
    }

    public void startup() {
        atWork = true;
        start();
    }

    public void shutdown() {
        atWork = false;
    }

    public void run()
    {
        log.debug("Starting Daemon");
        long minCnt = 0;

        while (isAtWork())  {
            // check for run the process
            long now = System.currentTimeMillis();
            // lastRun starts at construction time, so the first process call comes only after a
            // full interval has passed, rounded up to the next minute check.
            long nextRun = lastRun + runInterval;

            if (now > nextRun) {
                synchronized (indexLock) {
                    // minCnt counts loop passes so far, roughly the minutes since the thread
                    // started.
                    AdapterManager.getInstance().getServiceAdapterManager().process(minCnt);

                    lastRun = now;
                }
            }

            // sleeping for minute
            try {
                sleep(MINUTE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            minCnt ++;
        }
    }

    private final void initFields() {
        indexLock = new Object();
        runInterval = MINUTE;
        lastRun = System.currentTimeMillis();
        autoRun = true;
        atWork = false;
    }

    private Daemon() {
        initFields();
        setDaemon(true);
        
        if (isAutoRunEnabled())
        	startup();
    }
}
