/*
 * Pairs an HTTP request with the FutureTask that runs it. abort acts on the request, not the task.
 * waitUntilFinished blocks on the task's get, so the task's result or failure, including one that
 * follows an abort, is reported there.
 */
package at.draverel.toolkit;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.http.client.methods.HttpRequestBase;

public class RequestAbortable implements Abortable {

    private final FutureTask<?> futureTask;
    private final HttpRequestBase request;

    public RequestAbortable(FutureTask<?> futureTask, HttpRequestBase request) {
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
