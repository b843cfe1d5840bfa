/*
 * Runs the database cleanup from the processing task loop at most once per configured interval,
 * unless configuration says to ignore the interval. The interval is measured first from
 * construction and then from the end of each completed cleanup.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.toolkit.log.ESLLogger;

import org.joda.time.DateTime;

public class DatabaseCleanupProcessingTask implements ESLProcessingTask {

    static ESLLogger logger = ESLLogger.getLogger(DatabaseCleanupProcessingTask.class);

    private final DatabaseCleanup databaseCleanup;

    private DateTime lastCleanupTime = DateTime.now();

    public DatabaseCleanupProcessingTask(DatabaseCleanup databaseCleanup) {
        this.databaseCleanup = databaseCleanup;
    }

    @Override
    public void run() throws Exception {
        int cleanupIntervalInMinutes = Config.getCleanupIntervalInMinutes();
        if (Config.isIgnoreCleanupIntervalInMinutes()) {
            runCleanup();
        } else if (cleanupIntervalInMinutes > 0) {
            DateTime nextCleanupTime = lastCleanupTime.plusMinutes(cleanupIntervalInMinutes);
            if (nextCleanupTime.isBeforeNow()) {
                runCleanup();
            }
        }
    }

    private void runCleanup() throws Exception {
        logger.info("Cleaning up database");
        databaseCleanup.cleanup();
        // Set only after the cleanup returns, so a thrown exception keeps the old time and a later
        // call tries again.
        lastCleanupTime = DateTime.now();
    }

}
