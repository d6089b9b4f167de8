package gran.exception;

/**
 * The checked exception every layer of the application throws.
 */
public class GranException extends Exception {

    public GranException(final String message) {
        super(message);
    }

    public GranException(final Exception cause) {
        super(cause);
    }

    /**
     * The message describes the failed operation; the cause tells why it failed.
     */
    public GranException(final Exception cause, final String message) {
        super(message, cause);
    }

}
