package gran.exception;

/**
 * The base of the exceptions that tell the user what went wrong. Callers let these pass
 * unchanged rather than wrapping them in a GranException.
 */
public class UserException extends GranException {

    public UserException(final String message) {
        super(message);
    }

    public UserException(final Exception cause, final String message) {
        super(cause, message);
    }

}
