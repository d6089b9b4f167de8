package gran.exception;

/**
 * A custom field, or an item of a custom field's list, could not be deleted.
 */
public class CantDeleteUdfException extends UserException {

    /**
     * The name is the field's caption, or its id when the field was not loaded.
     */
    public CantDeleteUdfException(final Exception cause, final String name) {
        super(cause, new StringBuffer("Can't delete the custom field \"").append(name).append("\": it is in use").toString());
    }

    /**
     * Used when an item of a list field could not be deleted.
     */
    public CantDeleteUdfException(final Exception cause) {
        super(cause, "Can't delete the list item of the custom field: it is in use");
    }

}
