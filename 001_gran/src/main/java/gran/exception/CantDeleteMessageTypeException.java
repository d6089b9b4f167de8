package gran.exception;

/**
 * The message type could not be deleted, most often because messages still use it.
 */
public class CantDeleteMessageTypeException extends UserException {

    /**
     * The name is the message type's name, or empty when it was not loaded.
     */
    public CantDeleteMessageTypeException(final Exception cause, final String name) {
        super(cause, new StringBuffer("Can't delete the message type \"").append(name).append("\": it is in use").toString());
    }

}
