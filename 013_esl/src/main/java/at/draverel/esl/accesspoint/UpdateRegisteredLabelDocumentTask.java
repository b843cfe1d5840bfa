/*
 * Each run asks the thick access point status updater to rebuild its registered labels document.
 * Any exception is logged and swallowed, so run() declares no checked exceptions and a failure
 * does not reach the caller of the task.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.toolkit.log.ESLLogger;

/**
 * Task for updating reported labels on Status that is sent to AP
 */
public class UpdateRegisteredLabelDocumentTask implements ESLProcessingTask {

    private static ESLLogger logger = ESLLogger.getLogger(UpdateRegisteredLabelDocumentTask.class);

    private final AccessPointThickServiceStatusUpdater statusListener;

    public UpdateRegisteredLabelDocumentTask(AccessPointThickServiceStatusUpdater statusListener) {
        this.statusListener = statusListener;
    }

    public void run() {

        try {
            statusListener.updateRegisteredLabelsDocument();
        } catch (Exception e) {
            logger.logException(e);
        }

    }
}
