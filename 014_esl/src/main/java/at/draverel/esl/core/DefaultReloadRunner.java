/*
 * A ReloadRunner whose interval is the fixed value given at construction, for executors that need
 * no changing reload time.
 */
package at.draverel.esl.core;

/**
 * Reload runner with a fixed reload time
 */
public class DefaultReloadRunner extends ReloadRunner {

    private final long reloadTime;

    public DefaultReloadRunner(PeriodicTasksExecutor executor, long reloadTime) {
        super(executor);
        this.reloadTime = reloadTime;
    }

    @Override
    protected long getReloadTime() {
        return this.reloadTime;
    }

}
