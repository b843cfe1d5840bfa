package at.draverel.toolkit.http;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Keeps the requests of a client that were created and have not finished, failed or been aborted
 * yet, so that they can be aborted when the client closes.
 */
public class PendingHttpRequestsCache implements RequestListener {

	private final Set<HttpRequestBase> pendingRequests = ConcurrentHashMap.newKeySet();

	/**
	 * A copy, taken now.
	 */
	public Collection<HttpRequestBase> getPendingRequests() {
		return new ArrayList<HttpRequestBase>(pendingRequests);
	}

	@Override
	public void requestCreated(HttpRequestBase request) {
		pendingRequests.add(request);
	}

	@Override
	public void requestFinished(HttpRequestBase request) {
		pendingRequests.remove(request);
	}

	@Override
	public void requestFailed(HttpRequestBase request) {
		pendingRequests.remove(request);
	}

	@Override
	public void requestFailed(HttpRequestBase request, Throwable exc) {
		pendingRequests.remove(request);
	}

	@Override
	public void requestAborted(HttpRequestBase request) {
		pendingRequests.remove(request);
	}

}
