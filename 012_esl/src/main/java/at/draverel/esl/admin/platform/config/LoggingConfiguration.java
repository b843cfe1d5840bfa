package at.draverel.esl.admin.platform.config;

import org.apache.log4j.Appender;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.net.SocketAppender;

/**
 * Appliance logging configuration (root log level + socket appender).
 *
 */
public class LoggingConfiguration {
	
	private static final int DEFAULT_SOCKET_APPENDER_PORT = 4560;
	private static final int DEFAULT_SOCKET_APPENDER_DELAY = 10000;
	private static final LogLevel DEFAULT_LOGGING_LEVEL = LogLevel.WARN;
	/**
	 * apply finds and removes the previous appender by this name. The name is set on the
	 * AsyncAppender wrapper, not on the SocketAppender.
	 */
	private static final String SOCKET_APPENDER_NAME = "ESLSocketAppender";
	
	private final LogLevel logLevel;
	private final boolean socketAppenderEnabled;
	private final String socketRemoteAddress;
	private final int socketAppenderPort;

	/**
	 * Creates a new logging configuration with the default logging level {@link LoggingConfiguration#DEFAULT_LOGGING_LEVEL} (WARN).
	 * The socket appender is disabled.
	 */
	public LoggingConfiguration() {
		this(LoggingConfiguration.DEFAULT_LOGGING_LEVEL);
	}
	
	/**
	 * Creates a new logging configuration with the given log level.
	 * A socket appender will be configured but disabled per default.
	 * 
	 * @param logLevel {@link LogLevel} of the container.
	 */
	public LoggingConfiguration(final LogLevel logLevel) {
		// The remote address is null, the port is 4560 and the appender is disabled.
		this(logLevel, LoggingConfiguration.DEFAULT_SOCKET_APPENDER_PORT, null, false);
	}
	
	/**
	 * Creates a new logging configuration with the given log level, socket remote address
	 * and port. The socket appender will be enabled or disabled as configured.
	 * 
	 * @param logLevel {@link LogLevel} of the container
	 * @param socketAppenderPort port of remote log4j socket appender
	 * @param socketRemoteAddress remote log4j socket appender ip
	 * @param socketAppenderEnabled if true, a log4j socket appender will be activated
	 */
	public LoggingConfiguration(final LogLevel logLevel, final int socketAppenderPort, final String socketRemoteAddress, final boolean socketAppenderEnabled) {
		this.logLevel = logLevel;
		this.socketAppenderPort = socketAppenderPort;
		this.socketRemoteAddress = socketRemoteAddress;
		this.socketAppenderEnabled = socketAppenderEnabled;
	}
	
	/**
	 * Returns the active log level.
	 * 
	 * @return {@link LogLevel}
	 */
	public LogLevel getLogLevel() {
		return logLevel;
	}
	
	/**
	 * Returns the configured port for the remote socket appender.
	 * 
	 * @return port
	 */
	public int getSocketAppenderPort() {
		return socketAppenderPort;
	}
	
	/**
	 * Returns the configured ip or name for the remote socket appender.
	 * 
	 * @return remote address
	 */
	public String getSocketRemoteAddress() {
		return socketRemoteAddress;
	}
	
	/**
	 * Returns true if the remote socket appender is enabled.
	 * 
	 * @return enabled
	 */
	public boolean isSocketAppenderEnabled() {
		return socketAppenderEnabled;
	}
	
	/**
	 * Applies this configuration to the log4j root logger, by changing the log level
	 * and enabling / disabling the socket appender.
	 */
	public void apply() {
		final Logger rootLogger = Logger.getRootLogger();
		
		// Remove and close old SocketAppender
		final Appender oldAppender = rootLogger.getAppender(LoggingConfiguration.SOCKET_APPENDER_NAME);
		if (oldAppender != null) {
			rootLogger.removeAppender(oldAppender);
			oldAppender.close();
		}
		
		// Add new SocketAppender if it is enabled
		if (socketAppenderEnabled) {
			addSocketAppender(this.socketRemoteAddress, this.socketAppenderPort, LoggingConfiguration.DEFAULT_SOCKET_APPENDER_DELAY);
		}

		// log4j quiet mode is enabled while the socket appender is enabled
		LogLog.setQuietMode(socketAppenderEnabled);
		
		// Change root logger log level
		changeRootLogLevel(this.logLevel);
	}
	
	/**
	 * Add a new {@link SocketAppender} to the root logger.
	 * 
	 * @param socketRemoteAddress ip or name of remote socket
	 * @param socketAppenderPort port of remote socket
	 * @param socketReconnectionDelay socket appender reconnection delay
	 */
	private void addSocketAppender(final String socketRemoteAddress, final int socketAppenderPort, final int socketReconnectionDelay) {
		// The SocketAppender retries the connection every 10000 ms, that is every 10 s.
		final SocketAppender socketAppender = new SocketAppender(socketRemoteAddress, socketAppenderPort);
		socketAppender.setReconnectionDelay(socketReconnectionDelay);
		// The AsyncAppender buffers events and sends them on its own thread, so logging calls do
		// not wait on the network socket.
		final AsyncAppender asyncAppender = new AsyncAppender();
		asyncAppender.addAppender(socketAppender);
		asyncAppender.setName(LoggingConfiguration.SOCKET_APPENDER_NAME);
		Logger.getRootLogger().addAppender(asyncAppender);
	}
	
	/**
	 * Changes the root logger log level to the given {@link LogLevel}.
	 * 
	 * @param logLevel {@link LogLevel} to set
	 */
	private void changeRootLogLevel(final LogLevel logLevel) {
		final Logger rootLogger = Logger.getRootLogger();
		// This uses the enum name. A null logLevel throws NullPointerException.
		rootLogger.setLevel(Level.toLevel(logLevel.toString()));
	}
}
