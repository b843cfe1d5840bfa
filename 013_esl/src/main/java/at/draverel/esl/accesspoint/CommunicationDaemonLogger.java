/*
 * Runs a thread that listens on a loopback port, serves one client connection at a time and reads
 * serialized log4j LogEvent objects from it, handing each to the appenders of the current log4j
 * configuration. run accepts a connection when none is held, wraps it in an ObjectInputStream that
 * resolves only classes passing isLogEventClass, and reads events until an exception ends that
 * connection. shutdown only sets a volatile flag and interrupts; the socket, stream and cleanup
 * work stay on the thread running run.
 */
package at.draverel.esl.accesspoint;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * Opens up a socket server and wraps log messages send through the socket with
 * our log4j logger.
 */
public class CommunicationDaemonLogger extends Thread implements Shutdownable {
    static ESLLogger logger = ESLLogger.getLogger(CommunicationDaemonLogger.class);
    /**
     * Milliseconds for both the accept timeout and each connection's read timeout; it bounds how
     * long run can stay blocked before it sees a shutdown request.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 60000;

    private volatile boolean shutdownRequested = false;
    private ServerSocket serverSocket;
    /**
     * Null means no client is connected; run accepts only when it is null, so at most one
     * connection is served at a time.
     */
    private Socket currentConnectionSocket = null;
    private ObjectInputStream inputStream = null;

    public CommunicationDaemonLogger(final int port) throws InitializationException {
        try {
            this.serverSocket = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
            this.serverSocket.setSoTimeout(DEFAULT_SOCKET_TIMEOUT);
        } catch (IOException exc) {
            throw new InitializationException(exc);
        }
    }

    @Override
    public void run() {
        while (! shutdownRequested) {
            try {
                if (this.currentConnectionSocket == null) {
                    this.currentConnectionSocket = accept();
                }
                // The stream survives read timeouts, so after a SocketTimeoutException the next
                // pass keeps reading the same connection instead of reconnecting.
                if (inputStream == null) {
                    inputStream = createLogEventInputStream(new BufferedInputStream(this.currentConnectionSocket.getInputStream()));
                }
                handleLogMessages();
            } catch (SocketTimeoutException e) {
                // try again when the socket timed out
                // this lets the loop check regularly whether a shutdown was requested
            } catch (EOFException exc) {
                // don't spam the logs on eof
                logger.debug("Got EOF reading from communication-daemon logging socket");
                // EOF means the client closed its end; dropping the connection lets the next pass
                // accept a new client.
                cleanup();
            } catch (Exception exc) {
                logger.warn("Error during communication daemon logging: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
                // Other failures also drop the connection, including an InvalidClassException from
                // the class filter or a ClassCastException when a permitted object is not a
                // LogEvent.
                cleanup();
            }
        }
        // Release the connection and the server socket on exit.
        cleanup();
        try {
            this.serverSocket.close();
        } catch (IOException exc) {
            logger.logExceptionIfDebugEnabled(exc);
            logger.warn("Error closing server socket");
        }
    }

    /**
     * readUnshared blocks, so the flag is rechecked only after each event; timeouts and read
     * errors propagate to run.
     */
    private void handleLogMessages() throws Exception {
        while (! shutdownRequested) {
            if (inputStream == null) {
                return;
            }
            LogEvent event = (LogEvent) inputStream.readUnshared();
            // The configuration is looked up for each event, and an appender attached to several
            // logger configs receives the same event once per config.
            LoggerContext logContext = (LoggerContext)LogManager.getContext(false);
            Map<String, LoggerConfig> map = logContext.getConfiguration().getLoggers();
            for (LoggerConfig c : map.values()) {
                Map<String, Appender> appenders = c.getAppenders();
                for (Appender appender : appenders.values()) {
                    appender.append(event);
                }
            }
        }
    }

    /**
     * Every class descriptor read from the stream must pass isLogEventClass before loading; any
     * other name throws InvalidClassException.
     */
    private static ObjectInputStream createLogEventInputStream(final InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isLogEventClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Class not permitted in log event stream");
                }
                return super.resolveClass(desc);
            }
        };
    }

    private static boolean isLogEventClass(final String className) {
        String name = className;
        boolean isArray = false;
        while (name.startsWith("[")) {
            name = name.substring(1);
            isArray = true;
        }
        if (isArray) {
            if (name.length() == 1) {
                return true;
            }
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            }
        }
        return name.startsWith("org.apache.logging.log4j.")
                || name.startsWith("java.lang.")
                || name.startsWith("java.time.")
                || name.startsWith("java.util.");
    }

    private Socket accept() throws IOException {
        Socket socket = this.serverSocket.accept();
        socket.setSoTimeout(DEFAULT_SOCKET_TIMEOUT);
        return socket;
    }

    /**
     * Closes the stream before the socket and nulls each field in finally, so even a failed close
     * leaves run ready to accept a new client; with nothing open it does nothing.
     */
    private void cleanup() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException exc) {
                logger.logExceptionIfDebugEnabled(exc);
                logger.warn("Error closing inputstream");
            } finally {
                inputStream = null;
            }
        }
        if (this.currentConnectionSocket != null) {
            try {
                this.currentConnectionSocket.close();
            } catch (IOException exc) {
                logger.logExceptionIfDebugEnabled(exc);
                logger.warn("Error closing socket");
            } finally {
                this.currentConnectionSocket = null;
            }
        }
    }

    @Override
    public void shutdown() {
        // Both loops test the flag only between blocking calls, so a thread inside accept or a
        // read sees it once that call returns or times out.
        this.shutdownRequested = true;
        this.interrupt();
    }

}
