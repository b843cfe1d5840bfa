/*
 * Holds one sync packet for a pipeline stage and remembers whether it has been handed out for
 * forwarding.
 */
package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.accesspoint.command.SyncPacket;

import java.util.ArrayList;

public class PipelinePlace {
    private boolean alreadyUsedForForwarding;
    private SyncPacket currentPacket;

    public PipelinePlace() {
        clear();
    }

    public SyncPacket getCurrentPacket() {
        return currentPacket;
    }

    public void clear() {
        alreadyUsedForForwarding = false;
        currentPacket = null;
    }

    public void replaceWith(SyncPacket newSync, ArrayList<SyncPacket> notForwarded) {
        // Once the packet has been taken for forwarding, every later replacement is also added to
        // notForwarded until clear resets the flag.
        if(alreadyUsedForForwarding) {
            notForwarded.add(newSync);
        }

        currentPacket = newSync;
    }

    /**
     * Returns the current packet without marking the place as used for forwarding.
     */
    public SyncPacket getSyncOnly() {
        // Unlike takeForForwarding, reading here leaves later replacements unreported.
        return currentPacket;
    }

    public SyncPacket takeForForwarding() {
        alreadyUsedForForwarding = true;
        return currentPacket;
    }
}
