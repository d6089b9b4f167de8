package gran.exception;

/**
 * The resolution could not be deleted, most often because tasks still use it.
 */
public class CantDeleteResolutionException extends UserException {

    /**
     * The name is the resolution's name, or empty when it was not loaded.
     */
    public CantDeleteResolutionException(final Exception cause, final String name) {
        super(cause, new StringBuffer("Can't delete the resolution \"").append(name).append("\": it is in use").toString());
    }

}
