package gran.exception;

/**
 * The e-mail type could not be deleted, most often because users still use it.
 */
public class CantDeleteEmailTypeException extends UserException {

    /**
     * The name is the e-mail type's name.
     */
    public CantDeleteEmailTypeException(final Exception cause, final String name) {
        super(cause, new StringBuffer("Can't delete the e-mail type \"").append(name).append("\": it is in use").toString());
    }

}
