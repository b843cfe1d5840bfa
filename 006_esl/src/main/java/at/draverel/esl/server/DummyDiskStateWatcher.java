/*
 * No-op DiskStateWatcher: every method ignores its arguments, so listeners are never stored and
 * never receive a DiskState.
 */
package at.draverel.esl.server;

import at.draverel.toolkit.appliance.disk.DiskState;

public class DummyDiskStateWatcher implements DiskStateWatcher {
    @Override
    public void updateDiskState() {
        // dummy implementation
    }

    @Override
    public void registerListener(DiskStateListener listener) {
        // dummy implementation
    }

    @Override
    public void unregisterListener(DiskStateListener listener) {
        //dummy implementation
    }

    /**
     * Nothing is forwarded, since no listener is kept.
     */
    @Override
    public void notifyListeners(DiskState diskState) {
        // dummy implementation
    }
}
