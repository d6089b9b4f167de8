package gran.exception;

/**
 * The workflow could not be deleted, most often because tasks still use it.
 */
public class CantDeleteWorkflowException extends UserException {

    /**
     * The name is the workflow's name, or empty when it was not loaded.
     */
    public CantDeleteWorkflowException(final Exception cause, final String name) {
        super(cause, new StringBuffer("Can't delete the workflow \"").append(name).append("\": it is in use").toString());
    }

}
