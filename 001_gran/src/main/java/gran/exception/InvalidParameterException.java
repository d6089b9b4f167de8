package gran.exception;

/**
 * A required parameter of a call was missing.
 */
public class InvalidParameterException extends UserException {

    /**
     * Names the class and method called, the parameter, and the id of the calling user.
     */
    public InvalidParameterException(final String className, final String method, final String parameter, final String userId) {
        super(new StringBuffer("Invalid parameter \"").append(parameter).append("\" in ").append(className).append('.').append(method)
                .append("() called by the user ").append(userId).toString());
    }

    /**
     * The same, for the class and the session that called; the session may be null.
     */
    public InvalidParameterException(final Class c, final String method, final String parameter, final gran.app.session.SessionContext sc) {
        this(c.getName(), method, parameter, sc != null ? sc.getUserId() : null);
    }

}
