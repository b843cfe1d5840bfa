/*
 * Contract for refreshing the disk state and passing it to registered DiskStateListener callbacks.
 */
package at.draverel.esl.server;

import at.draverel.toolkit.appliance.disk.DiskState;

public interface DiskStateWatcher {

    public void updateDiskState();
    public void registerListener(DiskStateListener listener);
    public void unregisterListener(DiskStateListener listener);
    public void notifyListeners(DiskState diskState);
}
