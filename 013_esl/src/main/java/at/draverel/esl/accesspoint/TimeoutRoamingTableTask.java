package at.draverel.esl.accesspoint;

import at.draverel.esl.core.ESLProcessingTask;

import org.joda.time.DateTime;

/**
 * Helper to clean up old entries of the access point's roaming table.
 *
 */
public class TimeoutRoamingTableTask implements ESLProcessingTask {

    private final AccessPoint accessPoint;

    public TimeoutRoamingTableTask(AccessPoint accessPoint) {
        this.accessPoint = accessPoint;
    }

    public void run() throws Exception {
        // Passes the current time; the access point decides which roaming entries are stale.
        accessPoint.timeoutRoamingTable(DateTime.now());
    }
}
