/*
 * Command task asking the addressed label to show another page; the target page is fixed at
 * construction and only read afterwards.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.core.Page;
import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class SwitchPageUpdateTask extends CommandUpdateTask {
    private final Page page;

    public SwitchPageUpdateTask(final UUID taskId, final Address address, final TaskPriority priority, final Page page) {
        super(taskId, address, priority);
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
