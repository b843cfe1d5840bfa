/*
 * Immutable logging settings that apply() pushes onto the log4j root logger. apply removes and
 * closes an existing socket appender, adds a new one when enabled, sets log4j's internal quiet
 * mode and then sets the root level. The constructors chain down to defaults of WARN, port 4560
 * and a disabled appender with no address.
 */
package at.draverel.esl.admin;

import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.net.SocketAppender;

/**
 * Configuration for the logging.
 *
 */
public class LoggingConfiguration
{

    private static final int      DEFAULT_SOCKET_APPENDER_PORT         = 4560;
    /**
     * The reconnection delay given to SocketAppender is in milliseconds, so this is 10 seconds.
     */
    private static final int      DEFAULT_SOCKET_APPENDER_DELAY        = 10000;
    private static final LogLevel DEFAULT_LOGGING_LEVEL                = LogLevel.WARN;

    private final LogLevel        logLevel;
    private final boolean         socketAppenderEnabled;
    private final String          socketRemoteAddress;
    private final int             socketAppenderPort;

    public LoggingConfiguration() {
        this(DEFAULT_LOGGING_LEVEL);
    }

    public LoggingConfiguration(LogLevel logLevel) {
        this(logLevel, DEFAULT_SOCKET_APPENDER_PORT, null, false);
    }

    public LoggingConfiguration(LogLevel logLevel,
                                int socketAppenderPort,
                                String socketRemoteAddress,
                                boolean socketAppenderEnabled) {
        this.logLevel = logLevel;
        this.socketAppenderPort = socketAppenderPort;
        this.socketRemoteAddress = socketRemoteAddress;
        this.socketAppenderEnabled = socketAppenderEnabled;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public int getSocketAppenderPort() {
        return socketAppenderPort;
    }

    public String getSocketRemoteAddress() {
        return socketRemoteAddress;
    }

    public boolean isSocketAppenderEnabled() {
        return socketAppenderEnabled;
    }

    @SuppressWarnings ("deprecation")
    public void apply() {
        final SocketAppender socketAppender = getSocketAppender();

        // Removing the old appender before adding keeps repeated apply calls from stacking socket
        // appenders; only the first one found is removed.
        if (socketAppender != null) {
            Logger.getRootLogger().removeAppender(socketAppender);
            socketAppender.close();
        }

        if (socketAppenderEnabled) {
            addSocketAppender(socketRemoteAddress, socketAppenderPort, DEFAULT_SOCKET_APPENDER_DELAY);
        }

        // Quiet mode silences log4j's own diagnostic output while the socket appender is on, and
        // turns that output back on when the appender is off.
        LogLog.setQuietMode(socketAppenderEnabled);

        changeRootLogLevel(logLevel);
    }

    /**
     * Add a socket appender to the root logger.
     *
     * @param socketRemoteAddress
     * @param socketAppenderPort
     * @param socketReconnectionDelay
     */
    private void addSocketAppender(String socketRemoteAddress, int socketAppenderPort, int socketReconnectionDelay) {
        final SocketAppender socketAppender = new SocketAppender(socketRemoteAddress, socketAppenderPort);
        socketAppender.setReconnectionDelay(socketReconnectionDelay);
        Logger.getRootLogger().addAppender(socketAppender);
    }

    /**
     * @return Returns the socket appender.
     */
    @SuppressWarnings ("rawtypes")
    private SocketAppender getSocketAppender() {
        // Scans the appenders in the root logger's order and returns the first SocketAppender, or
        // null when none is attached.
        final Enumeration allAppenders = Logger.getRootLogger().getAllAppenders();

        while (allAppenders.hasMoreElements()) {
            final Appender appender = (Appender) allAppenders.nextElement();

            if (appender instanceof SocketAppender) {
                return (SocketAppender) appender;
            }
        }

        return null;
    }

    /**
     * Set the log level of the root logger to the new level.
     *
     * @param logLevel
     */
    private void changeRootLogLevel(LogLevel logLevel) {
        // log4j's Level.toLevel looks up the level by the enum constant's name.
        Logger.getRootLogger().setLevel(Level.toLevel(logLevel.toString()));
    }

}
