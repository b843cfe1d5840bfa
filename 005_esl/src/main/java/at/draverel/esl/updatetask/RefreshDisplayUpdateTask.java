/*
 * Command task asking a label to refresh its display, carrying an extended flag; it keeps the
 * inherited behaviour of never expiring.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class RefreshDisplayUpdateTask extends ExternalCommandUpdateTask {

    private final boolean extended;

    public RefreshDisplayUpdateTask(final UUID taskId, final Address address,
                                    final TaskPriority taskPriority, final boolean extended) {
        super(taskId, address, taskPriority);
        this.extended = extended;
    }

    public boolean isExtended() {
        return extended;
    }
}
