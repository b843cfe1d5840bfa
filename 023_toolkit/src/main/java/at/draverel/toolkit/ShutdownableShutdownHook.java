/*
 * Thread that, when run, calls shutdown on each non-null Shutdownable passed to its constructor,
 * in argument order.
 */
package at.draverel.toolkit;

import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;
import java.util.LinkedList;

public class ShutdownableShutdownHook
	extends Thread {

	static ESLLogger logger = ESLLogger.getLogger(ShutdownableShutdownHook.class);

	private final Collection<Shutdownable> shutdownables = new LinkedList<Shutdownable>();

	public ShutdownableShutdownHook(Shutdownable... shutdownables)
		throws ClassCastException {
		super("ShutdownableShutdownHook");
		for (Shutdownable shutdownable : shutdownables) {
			if (shutdownable != null) {
				this.shutdownables.add(shutdownable);
			}
		}
	}

	@Override
	public void run() {
		// A failure in one shutdown is logged together with its class, and the loop continues.
		// Later objects are therefore still shut down.
		for (Shutdownable shutdownable : shutdownables) {
			try {
				shutdownable.shutdown();
			} catch (Throwable exc) {
				logger.error("Unhandled exception during shutdown of %s", shutdownable.getClass());
				logger.logException(exc);
			}
		}
	}

}
