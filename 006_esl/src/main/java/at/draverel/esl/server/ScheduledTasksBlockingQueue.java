/*
 * Priority blocking queue of task entries that hands them out in batches. offer wraps each entry
 * in a FIFOEntry before queueing it, so the queue orders the wrappers. take blocks for the first
 * wrapper, drains everything else queued, and returns the unwrapped entries.
 */
package at.draverel.esl.server;

import at.draverel.esl.type.TaskQueueEntry;
import at.draverel.toolkit.collection.FIFOEntry;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class ScheduledTasksBlockingQueue {

    private final BlockingQueue<FIFOEntry<TaskQueueEntry>> queue = new PriorityBlockingQueue<FIFOEntry<TaskQueueEntry>>();

    public ScheduledTasksBlockingQueue() {
        super();
    }

    public Collection<TaskQueueEntry> take() throws InterruptedException {

        Deque<FIFOEntry<TaskQueueEntry>> entryList = new LinkedList<FIFOEntry<TaskQueueEntry>>();
        // Blocks the caller until at least one entry is available.
        FIFOEntry<TaskQueueEntry> entry = queue.take();
        queue.drainTo( entryList );
        // The entry taken first is put in front of the drained ones.
        entryList.addFirst( entry );
        // Collections2.transform returns a lazy view, so getEntry runs each time the result is
        // iterated; the deque is local, so the view's contents do not change afterwards.
        return Collections2.transform( entryList, new Function<FIFOEntry<TaskQueueEntry>, TaskQueueEntry>() {
            public TaskQueueEntry apply( FIFOEntry<TaskQueueEntry> entry ) {
                return entry.getEntry();
            }
        } );
    }

    public boolean offer( TaskQueueEntry entry ) {
        // Rejects null explicitly, before the entry is wrapped in a FIFOEntry.
        if ( entry == null )
            throw new NullPointerException();

        return queue.offer( new FIFOEntry<TaskQueueEntry>( entry ) );
    }

    public int size() {
        return queue.size();
    }
}
