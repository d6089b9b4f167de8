package gran.exception;

/**
 * Logon failed: the login is unknown or the password does not match.
 */
public class AuthException extends UserException {

    public AuthException(final String login) {
        super(new StringBuffer("Can't log on as \"").append(login).append("\": wrong login or password").toString());
    }

}
