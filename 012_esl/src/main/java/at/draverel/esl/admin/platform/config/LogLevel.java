package at.draverel.esl.admin.platform.config;

import org.apache.log4j.Level;

/**
 * Active log level.
 *
 */
public enum LogLevel {
	/**
	 * The constants are not in severity order, since DEBUG comes before TRACE. Do not compare
	 * levels by ordinal.
	 */
	ALL,
	DEBUG, 
	TRACE, 
	INFO, 
	WARN,
	ERROR,
	FATAL,
	OFF;
	
	public static final LogLevel DEFAULT = WARN;
	
	/**
	 * Parse the given log level String to a {@link LogLevel} instance.
	 * If the String is not a valid log level {@link LogLevel#DEFAULT} will
	 * be returned.
	 * 
	 * @param logLevelString log level description string
	 * @return {@link LogLevel}
	 */
	public static LogLevel parseString(final String logLevelString) {
		// valueOf is case-sensitive. A null argument is also caught, so null, "debug" and unknown
		// names all yield WARN.
		try {
			return LogLevel.valueOf(logLevelString);
		} catch (Exception exc) {
			return LogLevel.DEFAULT;
		}
	}
	
	
	/**
	 * Transforms a container {@link LogLevel} to a log4j {@link Level}.
	 * 
	 * @return log4j Level
	 */
	public Level toLevel() {
		// This relies on every constant name matching a log4j level name.
		return Level.toLevel(this.toString());
	}

}
