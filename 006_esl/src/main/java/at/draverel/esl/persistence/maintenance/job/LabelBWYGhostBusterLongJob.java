/*
 * Runs the same page-switch refresh as the parent job but logs through its own logger, and the
 * parent's instanceof checks make it read the long iteration count and offset settings.
 */
package at.draverel.esl.persistence.maintenance.job;

import at.draverel.toolkit.log.ESLLogger;

public class LabelBWYGhostBusterLongJob extends LabelBWYGhostBusterShortJob {

    static ESLLogger logger = ESLLogger.getLogger(LabelBWYGhostBusterLongJob.class);

    @Override
    protected ESLLogger logger() {
        return logger;
    }
}
