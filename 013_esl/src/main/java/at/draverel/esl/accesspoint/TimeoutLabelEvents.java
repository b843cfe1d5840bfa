package at.draverel.esl.accesspoint;

import at.draverel.esl.core.ESLProcessingTask;

import org.joda.time.DateTime;

/**
 * Time out any label events that are older than the valid period.
 *
 */
public class TimeoutLabelEvents implements ESLProcessingTask {

    /**
     * The listener times out label events older than 120 minutes, measured from the time of each
     * run.
     */
    private static final int EVENT_VALID_MINUTES = 120;

    private final AccessPointDataListener dataListener;

    public TimeoutLabelEvents(AccessPointDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void run() throws Exception {
        dataListener.timeoutLabelEvents(DateTime.now(), EVENT_VALID_MINUTES);
    }
}
