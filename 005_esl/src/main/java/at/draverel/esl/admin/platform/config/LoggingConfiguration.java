/*
 * Holds an immutable set of logging settings and applies them to the running log4j context. apply
 * first removes any socket logger and appender left by an earlier call, then, if enabled, adds a
 * socket appender sending to the configured host and port, and finally sets the root log level.
 * The shorter constructors chain to the four-argument one and leave the socket appender disabled,
 * with port 4560 and no host. Settings take effect only when apply is called.
 */
package at.draverel.esl.admin.platform.config;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.SocketAppender;
import org.apache.logging.log4j.core.async.AsyncLoggerConfig;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;

public class LoggingConfiguration 
{
    private static final int DEFAULT_SOCKET_APPENDER_PORT = 4560;
    /**
     * Reconnect delay in milliseconds passed to the socket appender, i.e. 10 seconds.
     */
    private static final int DEFAULT_SOCKET_APPENDER_DELAY = 10000;
    private static final LogLevel DEFAULT_LOGGING_LEVEL = LogLevel.WARN;
    /**
     * Names both the appender and the logger config created for it, which is how apply finds them
     * again to remove them.
     */
    private static final String SOCKET_APPENDER_NAME = "ESLSocketAppender";
    
    private final LogLevel logLevel;
    private final boolean socketAppenderEnabled;
    private final String socketRemoteAddress;
    private final int socketAppenderPort;
 
    public LoggingConfiguration()
    {
        this(DEFAULT_LOGGING_LEVEL);
    }
    
    public LoggingConfiguration(final LogLevel logLevel)
    {
        this(logLevel, DEFAULT_SOCKET_APPENDER_PORT, null, false);
    }
    
    public LoggingConfiguration(final LogLevel logLevel, final int socketAppenderPort, final String socketRemoteAddress, 
            final boolean socketAppenderEnabled)
    {
        this.logLevel = logLevel;
        this.socketAppenderPort = socketAppenderPort;
        this.socketRemoteAddress = socketRemoteAddress;
        this.socketAppenderEnabled = socketAppenderEnabled;
    }
    
    public LogLevel getLogLevel()
    {
        return logLevel;
    }
    
    public int getSocketAppenderPort()
    {
        return socketAppenderPort;
    }
    
    public String getSocketRemoteAddress()
    {
        return socketRemoteAddress;
    }
    
    public boolean isSocketAppenderEnabled()
    {
        return socketAppenderEnabled;
    }
    
    public void apply()
    {
        final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        // The previous socket logger and appender are dropped first, so disabling the appender or calling
        // apply() again does not leave an old one attached.
        config.removeLogger(SOCKET_APPENDER_NAME);
        ((AbstractConfiguration) config).removeAppender(SOCKET_APPENDER_NAME);
        // Pushes the removal to the live loggers before any new appender is added.
        ctx.updateLoggers();
        if (socketAppenderEnabled)
        {
            addSocketAppender(socketRemoteAddress, socketAppenderPort, DEFAULT_SOCKET_APPENDER_DELAY);
        }
        // The root level is set whether or not the socket appender is enabled.
        changeRootLogLevel(logLevel);
    }   
    
    /**
     * Builds and starts the appender before registering it, then binds it to an asynchronous
     * logger config of the same name at INFO with additivity on, so events logged under that
     * logger name at INFO or above go to the socket and on to the parent appenders.
     */
    private void addSocketAppender(final String socketRemoteAddress, final int socketAppenderPort, final int socketReconnectionDelay)
    {
        SocketAppender socketAppender =
            SocketAppender.newBuilder()
                .withHost(socketRemoteAddress)
                .withPort(socketAppenderPort)
                .withReconnectDelayMillis(socketReconnectionDelay)
                .setName(SOCKET_APPENDER_NAME)
                .build();
        
        final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        config.addAppender(socketAppender);
        socketAppender.start();
        
        AppenderRef ref = AppenderRef.createAppenderRef(SOCKET_APPENDER_NAME, Level.INFO, null);
        AppenderRef[] refs = new AppenderRef[] {ref};
        LoggerConfig loggerConfig = AsyncLoggerConfig.createLogger(true, Level.INFO, SOCKET_APPENDER_NAME, SOCKET_APPENDER_NAME, refs, null, config, null);
        loggerConfig.addAppender(socketAppender, Level.INFO, null);
        config.addLogger(SOCKET_APPENDER_NAME, loggerConfig);

        // Makes existing loggers pick up the new logger config.
        ctx.updateLoggers();
    }
    
    private void changeRootLogLevel(LogLevel logLevel) 
    {
        // Every LogLevel name matches a log4j level name, so this lookup maps one to one, as
        // LogLevel.toLevel does.
        Configurator.setRootLevel(Level.toLevel(logLevel.toString()));
    }
}
