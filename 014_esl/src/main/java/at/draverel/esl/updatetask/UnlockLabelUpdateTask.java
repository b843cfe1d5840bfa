/*
 * Data task that unlocks the addressed label with a PUK given at construction.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.core.security.Puk;
import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class UnlockLabelUpdateTask extends DataUpdateTask {
    private final Puk puk;

    public UnlockLabelUpdateTask(final UUID taskId, final Address address, final TaskPriority priority, final Puk puk) {
        super(taskId, address, priority);
        this.puk = puk;
    }

    /**
     * Opts out of compression for this task's payload, overriding whatever DataUpdateTask allows
     * by default.
     */
    @Override
    public boolean isCompressionAllowed() {
        return false;
    }

    public Puk getPuk() {
        return puk;
    }
}
