/*
 * Limits how often wakeup statistics are cleaned up. run() may be called often, but it asks the
 * listener to remove entries older than 12 hours only when at least 12 hours have passed since the
 * last cleanup. The clock starts at construction, so the first cleanup happens no earlier than 12
 * hours after the task is created.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.toolkit.log.ESLLogger;

import org.joda.time.DateTime;

public class TimeoutWakeupStatisticsListenerTask implements ESLProcessingTask {

    static ESLLogger logger = ESLLogger.getLogger(TimeoutWakeupStatisticsListenerTask.class);

    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, which fits in an int. The same value serves as both the
     * cleanup period and the maximum age of entries.
     */
    private static final int VALID_TIME_IN_MILLISECONDS = 12 * 60 * 60 * 1000;

    private AccessPointWakeupStatisticsListenerIF wakeupStatisticsListener;

    private long lastRunTime;

    public TimeoutWakeupStatisticsListenerTask(AccessPointWakeupStatisticsListenerIF wakeupStatisticsListener) {
        this.wakeupStatisticsListener = wakeupStatisticsListener;
        lastRunTime = DateTime.now().getMillis();
    }

    public void run() throws Exception {

        // remove statistics older than 12 hours only once every 12 hours, not on every run,
        // this will keep processing a little less intense.

        long currentTime = DateTime.now().getMillis();

        if (currentTime - lastRunTime >= VALID_TIME_IN_MILLISECONDS) {
            // Updated before removeOldEntries is called, so if that call throws, the next attempt
            // still waits another 12 hours.
            lastRunTime = currentTime;
            if (logger.isDebugEnabled()) {
                logger.debug("Removing old entries from wakeup statistics and join requests.");
            }
            wakeupStatisticsListener.removeOldEntries(VALID_TIME_IN_MILLISECONDS);
        }

    }
}
