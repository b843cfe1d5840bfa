/*
 * Callbacks that HttpServiceClient fires during a request: requestCreated first, then
 * requestFinished, requestFailed or requestAborted.
 */
package at.draverel.toolkit.http;

import org.apache.http.client.methods.HttpRequestBase;

public interface RequestListener {

    void requestCreated(HttpRequestBase request);

    void requestFinished(HttpRequestBase request);

    void requestFailed(HttpRequestBase request);

    /**
     * Used for asynchronous requests, where the exception would otherwise reach listeners only
     * through the future.
     */
    void requestFailed(HttpRequestBase request, Throwable exc);

    void requestAborted(HttpRequestBase request);
}
