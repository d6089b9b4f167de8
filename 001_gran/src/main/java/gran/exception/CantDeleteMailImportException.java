package gran.exception;

/**
 * The task's mail import rule could not be deleted.
 */
public class CantDeleteMailImportException extends UserException {

    /**
     * The id is the rule's id, or empty when it was not found.
     */
    public CantDeleteMailImportException(final Exception cause, final String id) {
        super(cause, new StringBuffer("Can't delete the mail import rule \"").append(id).append('"').toString());
    }

}
