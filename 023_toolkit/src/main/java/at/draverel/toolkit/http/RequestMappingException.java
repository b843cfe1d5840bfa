/*
 * Checked exception that only carries a cause; it keeps the cause in its own field for getCause
 * and has no message.
 */
package at.draverel.toolkit.http;

public class RequestMappingException extends Exception {

    private static final long serialVersionUID = 6970888444482968648L;
    
    private final Throwable cause;

    public RequestMappingException(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
