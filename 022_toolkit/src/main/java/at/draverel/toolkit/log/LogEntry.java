/*
 * Immutable record of one captured log event, set once in the constructor: time, logger name,
 * message, thread name, level and domain. LogList keeps these in order, filters them by level and
 * writes the time, level, logger name and message into XML; the thread name is not part of that
 * XML.
 */
package at.draverel.toolkit.log;

import org.apache.logging.log4j.Level;
import org.joda.time.DateTime;

public class LogEntry {
    private final DateTime time;
    private final String loggerName;
    private final String logMessage;
    private final String threadName;
    private final Level logLevel;
	private final String domain;

    public LogEntry(DateTime time, String loggerName, String logMessage, String threadName, Level logLevel, String domain) {
        this.time = time;
        this.loggerName = loggerName;
        this.logMessage = logMessage;
        this.threadName = threadName;
        this.logLevel = logLevel;
		this.domain = domain;
    }

    public DateTime getTime() {
        return time;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public String getThreadName() {
        return threadName;
    }

    public Level getLogLevel() {
        return logLevel;
    }
}
