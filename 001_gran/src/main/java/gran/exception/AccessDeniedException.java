package gran.exception;

/**
 * The calling user is not allowed to perform the operation.
 */
public class AccessDeniedException extends UserException {

    /**
     * Names the class and method called and the id of the calling user.
     */
    public AccessDeniedException(final String className, final String method, final String userId) {
        super(new StringBuffer("Access denied to ").append(className).append('.').append(method)
                .append("() for the user ").append(userId).toString());
    }

    /**
     * The same, for the class and the session that called; the session may be null.
     */
    public AccessDeniedException(final Class c, final String method, final gran.app.session.SessionContext sc) {
        this(c.getName(), method, sc != null ? sc.getUserId() : null);
    }

}
