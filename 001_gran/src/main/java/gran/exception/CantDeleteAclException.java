package gran.exception;

/**
 * The access control entry could not be deleted.
 */
public class CantDeleteAclException extends UserException {

    public CantDeleteAclException(final Exception cause) {
        super(cause, "Can't delete the access control entry");
    }

}
