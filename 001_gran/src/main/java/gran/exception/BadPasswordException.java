package gran.exception;

/**
 * The password could not be changed.
 */
public class BadPasswordException extends UserException {

    public BadPasswordException(final Exception cause) {
        super(cause, "Can't change the password");
    }

}
