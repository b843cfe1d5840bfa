/*
 * Lets one thread wait, with a time limit, until another thread reports that it has reached a
 * given index. provide() records the latest index and signals when it is at or past the wanted
 * one. want() records the target and waits up to 750 ms if it is not yet reached, then continues
 * either way, logging a warning on timeout. Both methods share lookedForIdx and currentIdx under
 * one lock.
 */
package at.draverel.esl.accesspoint;

import at.draverel.toolkit.log.ESLLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * SoftSynchronizer: Want returns after approximately maxWait else than expected.
 * should be orders of magnitude less than walking through the pipeline in processing time.
 *
 */
public class SoftSynchronizer {

    private static final ESLLogger logger = ESLLogger.getLogger(SoftSynchronizer.class);

    private final Lock lock;

    private final Condition found;

    private long lookedForIdx;

    private long currentIdx;

    private final int apId;

    public SoftSynchronizer(int apId) {
        this.apId = apId;
        lock = new ReentrantLock();
        found = lock.newCondition();
        reset();
    }

    public void reset() {
        lookedForIdx = -1;
        currentIdx = -1;
    }

    public void provide(long idx) {
        try {
            lock.lock();

            currentIdx = idx;
            if (idx >= lookedForIdx) {
                // Example: after want(10) with currentIdx 7, provide(9) does not signal but
                // provide(10) does. After reset() the target is -1, so any index signals, which
                // has no effect when nobody is waiting.
                found.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    public void want(long targetIdx) {
        try {
            lock.lock();

            lookedForIdx = targetIdx;

            // The check and await() happen under the same lock, so a provide() cannot slip in
            // between them; await() releases the lock while waiting.
            if (currentIdx < targetIdx) {
                try {
                    if (!found.await(750L, TimeUnit.MILLISECONDS)) {
                        logger.warn("Pipeline processing takes too long, continuing without confirmation. AP = %d!", apId);
                    }
                } catch (InterruptedException e) {
                    // waiting was interrupted, log and continue
                    logger.logException(e);
                }
            }
        } finally {
            lock.unlock();
        }
    }

}
