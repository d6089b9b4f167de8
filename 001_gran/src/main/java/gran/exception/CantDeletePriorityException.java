package gran.exception;

/**
 * The priority could not be deleted, most often because tasks still use it.
 */
public class CantDeletePriorityException extends UserException {

    /**
     * The name is the priority's name.
     */
    public CantDeletePriorityException(final Exception cause, final String name) {
        super(cause, new StringBuffer("Can't delete the priority \"").append(name).append("\": it is in use").toString());
    }

}
