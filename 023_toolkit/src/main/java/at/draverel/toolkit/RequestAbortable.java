/*
 * Adapts an HTTP request and its FutureTask to Abortable. abort aborts the request, and
 * waitUntilFinished blocks on get, which rethrows task failures as ExecutionException.
 */
package at.draverel.toolkit;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.http.client.methods.AbortableHttpRequest;

public class RequestAbortable
	implements Abortable {

	private final FutureTask<?> futureTask;
	private final AbortableHttpRequest request;

	public RequestAbortable(FutureTask<?> futureTask, AbortableHttpRequest request) {
		this.futureTask = futureTask;
		this.request = request;
	}

	@Override
	public void abort() {
		request.abort();
	}

	@Override
	public void waitUntilFinished() throws CancellationException, InterruptedException, ExecutionException {
		futureTask.get();
	}
}
