package gran.exception;

/**
 * The message could not be deleted.
 */
public class CantDeleteMessageException extends UserException {

    /**
     * The time is the message's submit time as text, or empty when it was not loaded.
     */
    public CantDeleteMessageException(final Exception cause, final String time) {
        super(cause, new StringBuffer("Can't delete the message of ").append(time).toString());
    }

}
