package at.draverel.toolkit;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Interface for objects that are executed in another thread, and can be aborted.
 */
public interface Abortable {

	/**
	 * Shared no-op instance for work that needs no cancelling; both methods return at once.
	 */
	public static final Abortable DO_NOTHING = new Abortable() {

		@Override
		public void abort() {
		}

		@Override
		public void waitUntilFinished() {
		}
	};

	void abort();

	void waitUntilFinished() throws CancellationException, InterruptedException, ExecutionException;
}
