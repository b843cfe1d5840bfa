/*
 * Keeps one process-wide instance behind a static lock; createAndStart must run before get,
 * acquireIdx or getInstance. Each index owns its own AtomicReference, and the background loop
 * writes the same timestamp into all of them, so readers of any index see the same coarse time.
 */
package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.toolkit.Shutdownable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.DateTime;

/**
 * Provides an imprecise current time for callers that don't need a precise timestamp. A background thread
 * refreshes the stored time every 250 ms; each caller acquires its own index.
 *
 * Note: the precision is given by the time that the thread sleeps.
 */
public class ImpreciseDateTimeProvider implements Shutdownable, Runnable {
    private static final Lock lock = new ReentrantLock();
    private static ImpreciseDateTimeProvider INSTANCE = null;


    private int startIdx = 1;
    private int multiplicity;
    private ArrayList<AtomicReference<DateTime>> currentTime;

    private volatile boolean shutdownRequested = false;

    private ImpreciseDateTimeProvider(int multiplicity) {
        this.multiplicity = multiplicity;
        this.currentTime = new ArrayList<AtomicReference<DateTime>>(multiplicity);
        // All slots start with the construction time, so get returns a value before the thread's
        // first pass.
        DateTime now = DateTime.now();

        for(int idx = 0; idx < multiplicity; ++idx) {
            currentTime.add(new AtomicReference<DateTime>(now));
        }
    }

    private void startProcessingThread() {
        Thread thread = new Thread(this);
        thread.setName("ImpreciseDateTimeProviderThread");
        thread.start();
    }

    @Override
    public void shutdown() {
        // Only sets the flag; the loop ends after its current sleep of up to 250 ms.
        shutdownRequested = true;
    }

    @Override
    public void run() {
        do {
            DateTime temp = DateTime.now();

            for(int idx = 0; idx < multiplicity; ++idx) {
                currentTime.get(idx).set(temp);
            }

            try {
                Thread.sleep(250);
            } catch(InterruptedException e) {

            }
        } while(!shutdownRequested);
    }

    public static DateTime get(int idx) {
        return INSTANCE.currentTime.get(idx).get();
    }

    public static int acquireIdx() {
        int retIdx = 0;

        lock.lock();
        try {
            // Indexes cycle starting from 1: with multiplicity 3, successive calls return 1, 2, 0,
            // 1, 2, 0; with multiplicity 1, every call returns 0.
            if(INSTANCE.startIdx % INSTANCE.multiplicity == 0) {
                INSTANCE.startIdx = 0;
            }

            retIdx = INSTANCE.startIdx++;
        } finally {
            lock.unlock();
        }

        return retIdx;
    }

    public static void createAndStart(int multiplicity) {
        lock.lock();

        try {
            // A second call throws rather than replacing the running instance.
            if(INSTANCE != null) {
                throw new RuntimeException("ImpreciseDateTimeProvider already exists!");
            }

            // A multiplicity below 1 is raised to 1 so that at least one index exists.
            INSTANCE = new ImpreciseDateTimeProvider(multiplicity < 1 ? 1 : multiplicity);
            INSTANCE.startProcessingThread();
        } finally {
            lock.unlock();
        }
    }

    public static ImpreciseDateTimeProvider getInstance() {
        if(INSTANCE == null) {
            throw new RuntimeException("Please createAndStart(...) ImpreciseDateTimeProvider first!");
        }

        return INSTANCE;
    }
}
