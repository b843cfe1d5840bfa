/*
 * Log levels named as log4j names them, with WARN as the fallback; toLevel maps each one by name
 * onto log4j's Level.
 */
package at.draverel.esl.admin;

import org.apache.log4j.Level;

/**
 * Enum of possible logging levels.
 *
 */
public enum LogLevel {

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
     * Any unknown or null name returns DEFAULT instead of throwing.
     */
    public static LogLevel parseString(String logLevelString) {
        try {
            return LogLevel.valueOf(logLevelString);
        } catch (Exception exc) {
            return DEFAULT;
        }
    }

    public Level toLevel() {
        return Level.toLevel(toString());
    }

}
