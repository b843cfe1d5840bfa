/*
 * Runs the subclass's periodicTask() back to back on the calling thread until shutdown() sets a
 * flag; the flag is read only between calls, so a blocking task delays the stop.
 */
package at.draverel.esl.accesspoint.controller.udp;

import at.draverel.toolkit.Shutdownable;

import java.net.DatagramSocket;

/**
 * An abstract class for UDP communication.
 */
public abstract class UDPRunnable implements Runnable, Shutdownable {

    /**
     * Volatile so a shutdown() call from another thread is seen by the run() loop.
     */
    protected volatile boolean shutdownRequested;
    protected final DatagramSocket serverSocket;

    UDPRunnable(DatagramSocket serverSocket) {
        this.shutdownRequested = false;
        this.serverSocket = serverSocket;
    }

    @Override
    public void run() {
        while (!shutdownRequested) {
            periodicTask();
        }
    }

    protected abstract void periodicTask();

    @Override
    public void shutdown() {
        this.shutdownRequested = true;
    }
}
