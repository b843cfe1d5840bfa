/*
 * Reports each finished update by printing its task ID, status, finish time, access point ID and
 * external ID as one line on standard output.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.UpdateResultListener;
import at.draverel.esl.type.UpdateResult;

public class ConsoleUpdateResultListener implements UpdateResultListener {

    @Override
    public void updateFinished(UpdateResult updateResult) {

        // The %d conversions need integer values for the access point and external IDs, otherwise
        // String.format throws.
        String message = String.format("Update finished: Task ID = %s, Status = %s, Time = %s, AP ID = %d, External ID = %d",
                    updateResult.getTaskId(),
                    updateResult.getStatus(),
                    updateResult.getFinishedAt(),
                    updateResult.getAccessPointId(),
                    updateResult.getExternalId());
        System.out.println(message);
    }
}
