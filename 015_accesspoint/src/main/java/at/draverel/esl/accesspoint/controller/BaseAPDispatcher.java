package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.accesspoint.AccessPointIF;
import at.draverel.esl.core.PeriodicTasksExecutor;
import at.draverel.esl.core.ReloadRunner;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.util.Collection;

/**
 * This is a base implementation of the dispatcher that periodically maintains the clients of the running access points.
 *
 */
public abstract class BaseAPDispatcher<AP extends AccessPointIF> implements PeriodicTasksExecutor {

    /**
     * Periodically creates and removes clients to match the running configurations, checks their
     * connections and sends init messages.
     */
    private static ESLLogger logger = ESLLogger.getLogger(BaseAPDispatcher.class);
    protected static final int COMMUNICATION_TIMEOUT_SECONDS = 120;
    protected final AccessPointModel<AP> model;
    private Shutdownable reloadThread;

    public BaseAPDispatcher(AccessPointModel<AP> model) {
        this.model = model;
    }

    /**
     * Schedules performPeriodicTasks every 5000 ms. This must run before shutdown(), which
     * dereferences reloadThread.
     */
    protected void start() {
        this.reloadThread = ReloadRunner.startInBackground(new ReloadRunner(this) {
            @Override
            protected long getReloadTime() {
                return 5000;
            }
        }, false);
    }

    protected abstract void periodicInitialization();

    protected abstract void innerShutdown();

    protected abstract void createClientsIfNotPresentFor(Collection<ThinAccessPointConfiguration> configurations);

    protected abstract void removeClientsWithNoConfigIn(Collection<ThinAccessPointConfiguration> configurations);

    protected abstract void sendInitMessage(ThinAccessPointConfiguration configuration) throws IOException;

    @Override
    public void shutdown() {
        // The reload thread is stopped before the subclass releases its resources.
        this.reloadThread.shutdown();
        innerShutdown();
    }

    @Override
    public void performPeriodicTasks() throws InterruptedException {

        // The running configurations are fetched once and used for the whole cycle.
        Collection<ThinAccessPointConfiguration> runningConfigurations = this.model.getRunningConfigurations();

        // Cycle order: subclass initialization, creation of missing clients, removal of clients
        // without a running configuration, then a status check and an optional init for each
        // configuration.
        periodicInitialization();
        createClientsIfNotPresentFor(runningConfigurations);

        removeClientsWithNoConfigIn(runningConfigurations);

        for (ThinAccessPointConfiguration configuration : runningConfigurations) {

            checkConnectionStatus(configuration);

            if (shouldSendInitMessage(configuration)) {

                // A failed init is logged and the loop moves on. It is attempted again on a later
                // cycle while shouldSendInitMessage still returns true.
                try {
                    this.sendInitMessage(configuration);
                } catch (IOException exc) {
                    logger.warn("Could not send init message to %s", new Object[]{configuration.getRemoteAddress()});
                    logger.logExceptionIfDebugEnabled(exc);
                }
            }

        }

    }

    /**
     * Checks the connection status for the given configuration. It is implementation dependent how this is done.
     *
     * @param configuration the configuration that should be checked.
     */
    protected abstract void checkConnectionStatus(ThinAccessPointConfiguration configuration);

    /**
     * Returns true if the init should be sent. The behaviour for should send depends on the current
     * dispatcher implementation.
     *
     * @param configuration the {@link at.draverel.esl.accesspoint.controller.ThinAccessPointConfiguration} of the access point that should receive the init
     * @return true if the init should be sent.
     */
    protected abstract boolean shouldSendInitMessage(ThinAccessPointConfiguration configuration);

    @Override
    public boolean isFinished() {
        // Never reports finished, so the cycle repeats until shutdown.
        return false;
    }
}
