package gran.exception;

/**
 * The change would make more active users than the license or the manager's limit allows.
 */
public class UsersLimitExceedException extends UserException {

    public UsersLimitExceedException() {
        super("The number of users allowed has been exceeded");
    }

}
