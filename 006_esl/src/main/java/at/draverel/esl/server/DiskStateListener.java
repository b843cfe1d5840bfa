/*
 * Callback through which watchers hand each new DiskState to observers.
 */
package at.draverel.esl.server;

import at.draverel.toolkit.appliance.disk.DiskState;

public interface DiskStateListener {

    void notifyDiskStateUpdated(final DiskState diskState);
}
