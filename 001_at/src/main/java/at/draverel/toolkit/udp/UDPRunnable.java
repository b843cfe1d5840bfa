/*
 * Base loop for socket threads: run repeats periodicTask until shutdown sets the flag, then closes
 * the socket if one was given.
 */
package at.draverel.toolkit.udp;

import at.draverel.toolkit.Shutdownable;

import java.net.DatagramSocket;

public abstract class UDPRunnable implements Runnable, Shutdownable {

    protected volatile boolean shutdownRequested = false;

    protected final DatagramSocket socket;

    protected UDPRunnable(DatagramSocket serverSocket) {
        this.socket = serverSocket;
    }

    public void run() {
        // The flag is checked only between passes, so a shutdown waits for the current
        // periodicTask to return.
        while (shutdownRequested==false) {
            periodicTask();
        }
        // Senders run without a socket of their own.
        if (socket != null) {
            socket.close();
        }
    }

    public void shutdown() {
        shutdownRequested = true;
    }

    protected abstract void periodicTask();

}
