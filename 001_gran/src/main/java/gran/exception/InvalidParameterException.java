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

}
