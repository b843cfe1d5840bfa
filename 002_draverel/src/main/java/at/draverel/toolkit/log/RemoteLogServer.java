/*
 * Runs as a thread that accepts log connections on one port and starts a RemoteLoggingListener for
 * each, passing it the pattern, path and appenders given at construction. The server socket opens
 * in the constructor, so a port in use fails with InitializationException before the thread
 * starts. Listeners are kept in a list guarded by its own lock. Shutdown sets a flag, closes the
 * socket to wake the blocked accept, then stops and drops every listener still held.
 */
package at.draverel.toolkit.log;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Appender;

/**
 * Accepts the connections of log4j socket appenders on a port and hands each one to its own
 * RemoteLoggingListener, which writes the received events to a log file under the path and to the
 * given appenders.
 */
public class RemoteLogServer extends Thread implements Shutdownable {

    static ESLLogger logger = ESLLogger.getLogger(RemoteLogServer.class);

    private final ServerSocket serverSocket;
    private final String pattern;
    private final String path;
    private final List<Appender> appenders;

    private final List<RemoteLoggingListener> listeners = new ArrayList<RemoteLoggingListener>();
    /**
     * Volatile because shutdown runs on another thread than the accept loop, which must see the
     * change.
     */
    private volatile boolean shutdownRequested = false;

    public RemoteLogServer(int port, String pattern, String path, List<Appender> appenders) throws InitializationException {
        super("RemoteLogServer");
        this.pattern = pattern;
        this.path = path;
        this.appenders = appenders;
        try {
            this.serverSocket = new ServerSocket(port);
        } catch (IOException exc) {
            throw new InitializationException(exc, "Could not listen on port %d", port);
        }
        logger.info("Waiting for logging events on port %d", port);
    }

    @Override
    public void run() {
        while (!shutdownRequested) {
            try {
                Socket socket = serverSocket.accept();
                logger.info("Logging connection from %s", socket.getInetAddress().getHostAddress());
                RemoteLoggingListener listener = new RemoteLoggingListener(socket, pattern, path, appenders);
                synchronized (listeners) {
                    // Finished listeners are pruned only when a new connection arrives, so they
                    // stay listed until then.
                    removeFinishedListeners();
                    listeners.add(listener);
                }
                listener.start();
            } catch (IOException exc) {
                // Closing the socket in shutdown makes accept throw; the flag tells this expected
                // failure from a real one, which is logged before the loop goes on.
                if (!shutdownRequested) {
                    logger.warn("Could not accept logging connection");
                    logger.logExceptionIfDebugEnabled(exc);
                }
            }
        }
    }

    private void removeFinishedListeners() {
        Iterator<RemoteLoggingListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            RemoteLoggingListener listener = iterator.next();
            // A listener that has not started yet is also not running, so the started check keeps
            // it from being dropped.
            if (listener.isStarted() && !listener.isRunning()) {
                iterator.remove();
            }
        }
    }

    @Override
    public void shutdown() {
        shutdownRequested = true;
        try {
            serverSocket.close();
        } catch (IOException exc) {
            logger.logExceptionIfDebugEnabled(exc);
        }
        synchronized (listeners) {
            for (RemoteLoggingListener listener : listeners) {
                listener.shutdown();
            }
            listeners.clear();
        }
    }
}
