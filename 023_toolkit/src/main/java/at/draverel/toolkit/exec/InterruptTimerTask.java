/*
 * When a Timer runs this task, it logs a timeout message and interrupts the thread given at
 * construction.
 */
package at.draverel.toolkit.exec;

import at.draverel.toolkit.log.ESLLogger;

import java.util.TimerTask;

public class InterruptTimerTask extends TimerTask {

    private Thread thread;

    private final ESLLogger logger;

    public InterruptTimerTask(Thread thread, ESLLogger logger) {
        this.thread = thread;
        this.logger = logger;
    }

    @Override
    public void run() {
        logger.info("Timeout. Aborting command...");
        // Interruption only signals the thread; it stops only where its code checks the flag or
        // blocks interruptibly.
        thread.interrupt();
    }
}
