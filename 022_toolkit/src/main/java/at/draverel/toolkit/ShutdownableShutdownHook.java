/*
 * A named thread that, when run, calls shutdown on each given Shutdownable in the order passed;
 * null entries are skipped when the hook is built.
 */
package at.draverel.toolkit;

import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;
import java.util.LinkedList;

public class ShutdownableShutdownHook extends Thread {
    static ESLLogger logger = ESLLogger.getLogger(ShutdownableShutdownHook.class);

    private final Collection<Shutdownable> shutdownables = new LinkedList<>();

    public ShutdownableShutdownHook(final Shutdownable ... shutdownables) throws ClassCastException {
        super("ShutdownableShutdownHook");

        for (Shutdownable shutdownable : shutdownables) {
            if (shutdownable != null)
                this.shutdownables.add(shutdownable);
        }
    }

    @Override
    public void run() {
        for (Shutdownable shutdownable : shutdownables) {
            // Catching Throwable lets the remaining objects still shut down after one fails; the
            // failure is only logged.
            try {
                shutdownable.shutdown();
            }
            catch (Throwable exc) {
                logger.error("Unhandled exception during shutdown of %s", shutdownable.getClass());
                logger.logException(exc);
            }
        }
    }
}
