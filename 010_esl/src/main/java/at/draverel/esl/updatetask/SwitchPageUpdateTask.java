/*
 * Holds a page and a duration in minutes on top of the task id, address and priority it passes to
 * the ExternalCommandUpdateTask constructor. Both values are set once at construction and read
 * through getters.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.core.Page;
import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class SwitchPageUpdateTask extends ExternalCommandUpdateTask {

    private final Page page;
    private final int durationInMinutes;

    public SwitchPageUpdateTask(UUID taskId, Address address, TaskPriority priority,
                                Page page, int durationInMinutes) {
        super(taskId, address, priority);

        this.page = page;
        this.durationInMinutes = durationInMinutes;
    }

    public Page getPage() {
        return page;
    }

    public int getDurationInMinutes() {
        return durationInMinutes;
    }

}
