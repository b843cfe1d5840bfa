/*
 * No-op RequestFailedHandler: HttpServiceClient uses it when the caller supplies none.
 */
package at.draverel.toolkit.http;

public class IgnoreRequestFailedHandler implements RequestFailedHandler {

    @Override
    public void requestFailed() {

    }

    @Override
    public void requestAborted() {

    }
}
