package gran.exception;

/**
 * The license or the user's account does not allow the operation.
 */
public class LicenseException extends UserException {

    public LicenseException(final String message) {
        super(message);
    }

}
