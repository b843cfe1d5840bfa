/*
 * Holds an external command task that tells the label at an address which page to show; the page
 * is fixed when the task is built.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.core.Page;
import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class SwitchPageUpdateTask extends ExternalCommandUpdateTask {

    private final Page page;

    public SwitchPageUpdateTask(UUID id, Address address, TaskPriority priority, Page page) {
        super(id, address, priority);
        this.page = page;
    }

    public Page getPage() {
        return page;
    }

}
