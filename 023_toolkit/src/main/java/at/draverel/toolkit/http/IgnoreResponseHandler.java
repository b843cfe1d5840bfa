/*
 * Response handler that discards the response and returns null, for requests whose body the caller
 * does not need.
 */
package at.draverel.toolkit.http;

import org.apache.http.HttpResponse;

public class IgnoreResponseHandler implements ResponseHandler<Void> {

    @Override
    public Void handleResponse(HttpResponse response) throws WebserviceException {
        return null;
    }
}
