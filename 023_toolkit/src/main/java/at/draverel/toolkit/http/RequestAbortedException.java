/*
 * WebserviceException with the fixed message "Request aborted", thrown by HttpServiceClient when
 * an aborted request ends in an exception.
 */
package at.draverel.toolkit.http;

public class RequestAbortedException extends WebserviceException {

    public RequestAbortedException() {
        super("Request aborted");
    }
}
