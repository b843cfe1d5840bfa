/*
 * Persists label info from a shared cache at a configured interval whenever this processing task
 * runs, and clears the cache instead when history persistence is off.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.toolkit.log.ESLLogger;

import org.joda.time.DateTime;

public class PersistLabelInfoTask implements ESLProcessingTask {

    static ESLLogger logger = ESLLogger.getLogger(PersistLabelInfoTask.class);

    private PersistLabelInfoCache persistLabelInfoCache;

    /**
     * Starts at construction time, so the first persist waits one full interval.
     */
    private DateTime lastPersistTime = DateTime.now();

    public PersistLabelInfoTask(PersistLabelInfoCache persistLabelInfoCache) {
        this.persistLabelInfoCache = persistLabelInfoCache;
    }

    @Override
    public void run() throws Exception {
        if (Config.isPersistLabelInfoHistory()) {
            int persistIntervalInMinutes = Config.getPersistLabelInfoIntervalInMinutes();
            // With a 10-minute interval and a last persist at 12:00, a run at 12:05 skips; one
            // after 12:10 persists. If persistInfos throws, the time stays unchanged, so the next
            // run tries again.
            if (lastPersistTime.plusMinutes(persistIntervalInMinutes).isBeforeNow()) {
                logger.info("Persisting label infos");
                persistLabelInfoCache.persistInfos();
                lastPersistTime = DateTime.now();
            }
        } else {
            persistLabelInfoCache.clearCache();
        }
    }
}
