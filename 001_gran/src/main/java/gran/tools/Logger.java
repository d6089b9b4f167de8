package gran.tools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The application's log, handed on to commons-logging under the given name.
 */
public class Logger {

    private final Log log;

    public Logger(final String name) {
        log=LogFactory.getLog(name);
    }

    public Logger(final Class clazz) {
        log=LogFactory.getLog(clazz);
    }

    /**
     * Traces the entry into a method.
     */
    public void call(final String method) {
        if ( log.isTraceEnabled() )
            log.trace(new StringBuffer("call ").append(method).toString());
    }

    public void info(final String message) {
        log.info(message);
    }

    public void debug(final String message) {
        log.debug(message);
    }

    /**
     * Logs the message as an error when the condition is false.
     */
    public void assertVal(final boolean condition, final String message) {
        if ( !condition )
            log.error(message);
    }

}
