/*
 * Hands pipeline commands from producers to a consumer thread under one lock, merging commands
 * instead of letting the queue grow. A reinitialize command replaces everything queued and takes
 * over up to four of their reply arrays. A sync-fill command arriving behind another sync-fill
 * command is folded into that one instead of being queued. getCommand polls and waits briefly when
 * the queue is empty, and wakeGetCommand lets another thread cut that wait short.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.taskqueue.ReplyQueueEntry;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PipelineProcessingQueue {

    private static ESLLogger logger = ESLLogger.getLogger(PipelineProcessingQueue.class);

    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();

    private final Deque<PipelineProcessingCommand> deque = new LinkedList<PipelineProcessingCommand>();

    /**
     * Copies reply arrays in order until the target holds four. With queued commands holding 2 and
     * 3 arrays, the target keeps both arrays of the first command, two of the second, and none of
     * the new command.
     */
    private void addTo(PipelineProcessingCommand ppc, LinkedList<ReplyQueueEntry[]> newEntries) {
        for (ReplyQueueEntry[] currentEntry : ppc.getReplies()) {
            if (newEntries.size() < 4) {
                newEntries.add(currentEntry);
            }
        }
    }

    public void putOnQueue(PipelineProcessingCommand command) {
        if (command.getCommandType() == PipelineProcessingCommandType.REINITIALIZE_PIPELINE) {

            try {
                LinkedList<ReplyQueueEntry[]> newEntries = new LinkedList<ReplyQueueEntry[]>();
                lock.lock();

                // Queued commands are read first, so their older replies take the four places
                // before the new command's own.
                for (PipelineProcessingCommand ppc : deque) {
                    addTo(ppc, newEntries);
                }

                addTo(command, newEntries);
                ((ReinitializePipelineCommand) command).resetReplyEntries(newEntries);

                // After clearing, the reinitialize command is the only entry.
                deque.clear();
                deque.offerLast(command);
                notEmpty.signal();
            } finally {
                lock.unlock();
            }
        } else {
            try {
                lock.lock();
                PipelineProcessingCommand lastCommand = deque.peekLast();
                if (lastCommand != null) {
                    if (lastCommand.getCommandType() == PipelineProcessingCommandType.FILL_SYNC_QUEUE) {
                        FillSyncQueueCommand tempCommand = (FillSyncQueueCommand) lastCommand;
                        // Any non-reinitialize command is treated as a FillSyncQueueCommand. It is
                        // not queued; only its first reply array is handed to the queued one.
                        tempCommand.skipAdditionalSyncBatch(((FillSyncQueueCommand) command).getReplies().get(0));
                    } else { // no similar commands found add FillSyncQueueCommand to the end
                        deque.offerLast(command);
                    }
                }
                // no commands in deque at this time add FillSyncQueueCommand to the end
                else {
                    deque.offerLast(command);
                }
                notEmpty.signal();
            } finally {
                lock.unlock();
            }
        }
    }

    public PipelineProcessingCommand getCommand() {
        PipelineProcessingCommand tempCommand = null;
        try {
            lock.lock();
            tempCommand = deque.pollFirst();
            if (tempCommand == null) {
                try {
                    // Waits at most 120 ms for one signal. On timeout, on interrupt, or on a
                    // signal with nothing added, the method returns null, so callers must handle
                    // null.
                    if (notEmpty.await(120, TimeUnit.MILLISECONDS)) {
                        tempCommand = deque.pollFirst();
                    }
                } catch (InterruptedException ie) {
                    logger.logException(ie);
                }
            }
        } finally {
            lock.unlock();
        }
        return tempCommand;
    }

    /**
     * Signals without adding a command, so a waiting getCommand returns null early.
     */
    public void wakeGetCommand() {
        try {
            lock.lock();
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

}
