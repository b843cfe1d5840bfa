/*
 * Schedules tasks so that at most one task of a channel runs at a time, and at most
 * maxThreadPoolSize run in total. addTask queues work on the channel's ChannelTaskInfo and puts
 * that channel into channelsByAge, a queue ordered by oldest pending task. assignTasks pulls
 * channels from that queue into the executor. The executor's afterExecute hook then calls
 * completed, which frees the worker slot and returns the channel to the queue if it still has
 * work. All shared state is read and changed under one lock.
 */
package at.draverel.toolkit.tcp.scheduling;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DefaultTCPTaskScheduler implements TCPTaskScheduler {

    private static ESLLogger logger = ESLLogger.getLogger(DefaultTCPTaskScheduler.class);

    private static QueueOldestTaskComparator CHANNELS_BY_AGE_COMPARATOR = new QueueOldestTaskComparator();

    private final ExecutorService executorService;
    private final HashMap<Integer, ChannelTaskInfo> channelIdToTaskInfoMapping;
    /**
     * Holds channels that have queued work and no running task; a channel leaves it when its task
     * is dispatched.
     */
    private final PriorityQueue<ChannelTaskInfo> channelsByAge;
    /**
     * Ids whose channel was deregistered while a task was running. Each id stays here until that
     * task completes, which keeps a new entry for the same id out of channelsByAge meanwhile.
     */
    private final HashSet<Integer> deregisteredRunningIds = new HashSet<>();

    private final int maxThreadPoolSize;
    private final Lock lock;
    private final String name;

    /**
     * Tasks dispatched to the executor and not yet reported completed; assignTasks never raises it
     * past maxThreadPoolSize.
     */
    private int activeWorkerCount;


    public DefaultTCPTaskScheduler(int maxThreadPoolSize, String name) {
        this.name = name;
        this.lock = new ReentrantLock();

        this.maxThreadPoolSize = maxThreadPoolSize;
        this.activeWorkerCount = 0;
        this.channelIdToTaskInfoMapping = new HashMap<>(32);
        this.channelsByAge = new PriorityQueue<>(16, CHANNELS_BY_AGE_COMPARATOR);

        this.executorService = TCPThreadPoolExecutor.createTCPThreadPoolExecutor(maxThreadPoolSize, 60, TimeUnit.SECONDS, this);
    }


    /* only call this from an thread-safe place */
    private void assignTasks() {
        // Runs once per free slot, so with maxThreadPoolSize 4 and activeWorkerCount 3 at most one
        // channel is dispatched. The oldest channel is peeked, run, then polled. The loop stops at
        // the first channel without queued work.
        for (int idx = activeWorkerCount; idx < maxThreadPoolSize && !channelsByAge.isEmpty(); ++idx) {
            ChannelTaskInfo candidate = channelsByAge.peek();
            if (candidate.hasQueuedTasks()) {
                candidate.execute();

                ++activeWorkerCount;
                channelsByAge.poll();
            } else {
                break;
            }
        }
    }

    private void executorShutdown(String name) {
        executorService.shutdown();
        try {
            if (!executorService.awaitTermination(3, TimeUnit.SECONDS)) {
                logger.error("%s did not finish execution.", name);
            }
        } catch (InterruptedException ie) {
            logger.logException(ie);
        }
    }


    @Override
    public void addTask(TCPTask newTask) {
        TCPCommunicationChannel channel = newTask.getChannel();

        // The cast to StubId happens before the try block, so an identifier of another
        // ConnectionId type throws to the caller.
        StubId id = (StubId) channel.getIdentifier();

        if (logger.isDebugEnabled()) {
            logger.debug("[%s] Adding a task for %d!", name, channel.getApId());
        }

        try {
            lock.lock();

            ChannelTaskInfo taskInfo = channelIdToTaskInfoMapping.get(id.getId());
            if (taskInfo == null) {
                taskInfo = new ChannelTaskInfo(executorService);
                channelIdToTaskInfoMapping.put(id.getId(), taskInfo);
                taskInfo.queueTask(newTask);
                // A still-running task of a deregistered channel with this id occupies the
                // channel, so the new entry waits until completed releases it.
                if (!deregisteredRunningIds.contains(id.getId())) {
                    channelsByAge.add(taskInfo);
                }
            } else if (taskInfo.anyTaskInProgress() || deregisteredRunningIds.contains(id.getId())) {
                taskInfo.queueTask(newTask);
            } else if (!taskInfo.hasQueuedTasks()) {
                taskInfo.queueTask(newTask);
                channelsByAge.add(taskInfo);
            } else {
                /* re-insert so the queue order reflects the changed oldest task time */
                channelsByAge.remove(taskInfo);
                taskInfo.queueTask(newTask);
                channelsByAge.add(taskInfo);
            }

            assignTasks();

            log();
        } catch (Exception e) {
            logger.logException(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void completed(TCPTask completedTask) {
        StubId id = (StubId) completedTask.getChannel().getIdentifier();

        if (logger.isDebugEnabled()) {
            logger.debug("[%s] Completing a task for %d!", name, completedTask.getChannel().getApId());
        }

        try {
            lock.lock();

            ChannelTaskInfo taskInfo = channelIdToTaskInfoMapping.get(id.getId());
            // Removing the id also tells whether this completion belongs to a channel that was
            // deregistered while its task ran.
            boolean staleCompletion = deregisteredRunningIds.remove(id.getId());
            if (taskInfo == null) {
                logger.info("[%s] Channel for completed task, missing! Not really an error it is perfectly possible that it got removed/dc-ed or something.", name);
            } else if (staleCompletion) {
                if (taskInfo.hasQueuedTasks()) {
                    channelsByAge.add(taskInfo);
                }
            } else {
                taskInfo.finished(completedTask);
                if (taskInfo.hasQueuedTasks()) {
                    channelsByAge.add(taskInfo);
                }
            }

            // Every completion frees a worker slot, even when the channel is gone, since the task
            // occupied a thread either way.
            --activeWorkerCount;

            assignTasks();

            log();
        } catch (Exception e) {
            logger.logException(e);
        } finally {
            lock.unlock();
        }
    }

    private void log() {
        if (logger.isDebugEnabled()) {
            logger.debug("[%s] ChannelIdToInfoMappingSize = %d, activeWorkerCount = %d, channelByAge = %d, maxThreadPoolSize = %d.", name, channelIdToTaskInfoMapping.size(), activeWorkerCount, channelsByAge.size(), maxThreadPoolSize);
            logger.debug("[%s] %s", name, channelIdToTaskInfoMapping.toString());
        }
    }

    @Override
    public void shutdown() {
        executorShutdown(name);
    }

    @Override
    public void register(TCPCommunicationChannel commChannel) {
        /* nothing to do here */
    }

    @Override
    public void deregister(TCPCommunicationChannel commChannel) {
        try {
            lock.lock();

            // Queued tasks of the channel are dropped. A task still running is remembered so its
            // completion is not applied to a new entry for the same id.
            ChannelTaskInfo taskInfo = channelIdToTaskInfoMapping.remove(commChannel.getIdentifier().getId());
            if (taskInfo != null) {
                channelsByAge.remove(taskInfo);
                if (taskInfo.anyTaskInProgress()) {
                    deregisteredRunningIds.add(commChannel.getIdentifier().getId());
                }
            }
        } finally {
            lock.unlock();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("[%s] Removed channel = %d, apId = %d!", name, commChannel.getIdentifier().getId(), commChannel.getApId());
        }
    }
}
