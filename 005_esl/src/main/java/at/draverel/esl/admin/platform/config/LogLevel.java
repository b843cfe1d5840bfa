/*
 * Lists the configurable log levels, parses names leniently with WARN as fallback for null or
 * unknown text, and maps each to a log4j Level.
 */
package at.draverel.esl.admin.platform.config;

import org.apache.logging.log4j.Level;

public enum LogLevel 
{
	ALL,
    DEBUG,
	TRACE,
    INFO,
    WARN,
    ERROR,
	FATAL,
	OFF;
	
	public static final LogLevel DEFAULT = WARN;
	
	public static LogLevel parseString(final String logLevelString)
	{
		try
		{
			return LogLevel.valueOf(logLevelString);
		}
		catch (Exception exc)
		{
			return DEFAULT;
		}
	}
	
	public Level toLevel()
	{
        return Level.toLevel(this.toString());
	}
}
