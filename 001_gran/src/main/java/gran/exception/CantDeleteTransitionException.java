package gran.exception;

/**
 * The workflow transition could not be deleted.
 */
public class CantDeleteTransitionException extends UserException {

    public CantDeleteTransitionException(final Exception cause) {
        super(cause, "Can't delete the transition");
    }

}
