package gran.exception;

/**
 * The task state could not be deleted, most often because tasks still use it.
 */
public class CantDeleteStateException extends UserException {

    /**
     * The name is the state's name, or empty when it was not loaded.
     */
    public CantDeleteStateException(final Exception cause, final String name) {
        super(cause, new StringBuffer("Can't delete the state \"").append(name).append("\": it is in use").toString());
    }

}
