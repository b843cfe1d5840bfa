package at.draverel.toolkit.http;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the daemon threads of an HTTP thread pool, numbered after a name prefix, at the given
 * priority.
 */
public class HttpWorkerThreadFactory implements ThreadFactory {

	private static final String DEFAULT_PREFIX = "http-worker-";

	private final AtomicInteger threadNumber = new AtomicInteger(1);
	private final String prefix;
	private final int priority;

	public HttpWorkerThreadFactory(int priority) {
		this(DEFAULT_PREFIX, priority);
	}

	public HttpWorkerThreadFactory(String prefix, int priority) {
		this.prefix = prefix;
		this.priority = priority;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, prefix + threadNumber.getAndIncrement());
		thread.setDaemon(true);
		thread.setPriority(priority);
		return thread;
	}

}
