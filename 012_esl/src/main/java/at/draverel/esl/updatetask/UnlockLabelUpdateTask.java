/*
 * Holds an external data task that carries a PUK for the label at one address, and it marks its
 * data as not compressible.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.core.security.Puk;
import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class UnlockLabelUpdateTask extends ExternalDataUpdateTask {

    private final Puk puk;

    public UnlockLabelUpdateTask(UUID id, Address address, TaskPriority priority, Puk puk) {
        super(id, address, priority);
        this.puk = puk;
    }

    @Override
    public boolean isCompressionAllowed() {
        return false;
    }

    public Puk getPuk() {
        return puk;
    }
}
