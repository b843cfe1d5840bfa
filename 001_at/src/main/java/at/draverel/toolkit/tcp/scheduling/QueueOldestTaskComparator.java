/*
 * Orders channels by their oldest pending task time, smallest first. A channel at 100 comes before
 * one at 250, and an empty channel, which reports Long.MAX_VALUE, comes last.
 */
package at.draverel.toolkit.tcp.scheduling;

import java.util.Comparator;

public class QueueOldestTaskComparator implements Comparator<ChannelTaskInfo> {
    @Override
    public int compare(ChannelTaskInfo cti1, ChannelTaskInfo cti2) {
        int result = 0;

        if (cti1.getOldestTaskTime() < cti2.getOldestTaskTime()) {
            result = -1;
        } else if (cti1.getOldestTaskTime() > cti2.getOldestTaskTime()) {
            result = 1;
        }

        return result;
    }
}
