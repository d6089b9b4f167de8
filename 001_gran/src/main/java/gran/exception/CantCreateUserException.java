package gran.exception;

/**
 * The new user could not be saved.
 */
public class CantCreateUserException extends UserException {

    public CantCreateUserException(final Exception cause) {
        super(cause, "Can't create the user");
    }

}
