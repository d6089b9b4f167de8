package gran.exception;

/**
 * The user could not be deleted, most often because other records still refer to it.
 */
public class CantDeleteUserException extends UserException {

    public CantDeleteUserException(final String name) {
        super(new StringBuffer("Can't delete the user \"").append(name).append("\": it is in use").toString());
    }

}
