/*
 * Wraps a log4j Logger with printf-style messages and exception dumps, and provides static setup
 * that loads logging.xml from the working directory or its config subdirectory. Trace, debug and
 * info check whether the level is enabled before building the message, so formatting costs nothing
 * when the level is off; warn and error always format. All formatting goes through
 * buildLogMessage, which does not throw on a bad pattern. initLogger is the XML-driven setup, and
 * initDefaultLogger is the basic console setup.
 */
package at.draverel.toolkit.log;

import at.draverel.toolkit.ExceptionUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.IllegalFormatException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class ESLLogger {

    private static final String CONFIGURATION_DIRECTORY = "config";
    private static final String LOGGER_CONFIGURATION_FILE = "logging.xml";
    /**
     * Interval in milliseconds between checks of a watched configuration file, ten seconds.
     */
    private static final long CONFIGURATION_RELOAD_DELAY = 10000L;

    public static void initLogger(boolean configureAndWatch) {
        initLogger(configureAndWatch, false);
    }

    /**
     * Prefers logging.xml in the working directory over config/logging.xml; if neither exists, it
     * prints the expected path of the first and ends the process with status 1.
     */
    public static void initLogger(boolean configureAndWatch, boolean ignoreRootLogLevel) {
        File configFile = new File(LOGGER_CONFIGURATION_FILE);
        File configFileAlternative = new File(CONFIGURATION_DIRECTORY, LOGGER_CONFIGURATION_FILE);

        if (configFile.exists()) {
            configure(configureAndWatch, ignoreRootLogLevel, configFile);
        } else if (configFileAlternative.exists()) {
            configure(configureAndWatch, ignoreRootLogLevel, configFileAlternative);
        } else {
            System.err.println(String.format("Missing logger configuration at '%s'", configFile.getAbsolutePath()));
            System.exit(1);
        }
    }

    public static void initDefaultLogger() {
        BasicConfigurator.configure();
    }

    /**
     * Watching rechecks the file every CONFIGURATION_RELOAD_DELAY. The ignore-root-level variant
     * uses LoggingXMLWatchdog, so a reload keeps the root level that is currently set; plain
     * configure loads the file once.
     */
    private static void configure(boolean configureAndWatch, boolean ignoreRootLogLevel, File configFile) {
        if (configureAndWatch) {
            if (ignoreRootLogLevel) {
                configureAndWatchButIgnoreRootLogLevel(configFile.getPath(), CONFIGURATION_RELOAD_DELAY);
            } else {
                DOMConfigurator.configureAndWatch(configFile.getPath(), CONFIGURATION_RELOAD_DELAY);
            }
        } else {
            DOMConfigurator.configure(configFile.getPath());
        }
    }

    /**
     * FileWatchdog is a Thread, so start runs the periodic file check on its own thread.
     */
    private static void configureAndWatchButIgnoreRootLogLevel(String path, long delay) {
        LoggingXMLWatchdog xdog = new LoggingXMLWatchdog(path);
        xdog.setDelay(delay);
        xdog.start();
    }

    /**
     * Creates a new wrapper on each call; wrappers for the same class share the one log4j logger
     * that Logger.getLogger keeps per name.
     */
    public static ESLLogger getLogger(Class<?> forClass) {
        return new ESLLogger(Logger.getLogger(forClass));
    }

    private Logger logger;

    private ESLLogger(Logger logger) {
        this.logger = logger;
    }

    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public void trace(String message) {
        if (logger.isTraceEnabled()) {
            logger.trace(message);
        }
    }

    public void trace(String message, Object... args) {
        if (logger.isTraceEnabled()) {
            logger.trace(buildLogMessage(message, args));
        }
    }

    public void debug(String message) {
        if (logger.isDebugEnabled()) {
            logger.debug(message);
        }
    }

    public void debug(String message, Object... args) {
        if (logger.isDebugEnabled()) {
            logger.debug(buildLogMessage(message, args));
        }
    }

    public void info(String message) {
        if (logger.isInfoEnabled()) {
            logger.info(message);
        }
    }

    public void info(String message, Object... args) {
        if (logger.isInfoEnabled()) {
            logger.info(buildLogMessage(message, args));
        }
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void warn(String message, Object... args) {
        logger.warn(buildLogMessage(message, args));
    }

    public void error(String message) {
        logger.error(message);
    }

    public void error(String message, Object... args) {
        logger.error(buildLogMessage(message, args));
    }

    /**
     * Frame 0 belongs to this method, where the Throwable is created, so the output starts at the
     * caller.
     */
    public void logStackTrace() {
        if (logger.isInfoEnabled()) {
            logger.info("Current stack trace:");
            StackTraceElement[] trace = new Throwable("Stack trace").getStackTrace();
            for (int index = 1; index < trace.length; index++) {
                logger.info("\tat " + trace[index]);
            }
        }
    }

    /**
     * Logs the exception's class and message, the SQL state and vendor code of any SQLException in
     * the chain, and each cause in order, then the stack frames of the exception returned by
     * ExceptionUtils.getRootCause, all at error level.
     */
    public void logException(Throwable exc) {
        error("%s: %s", exc.getClass().getSimpleName(), exc.getMessage());

        if (exc instanceof SQLException) {
            SQLException sqlExc = (SQLException) exc;
            error("SQL state: %s", sqlExc.getSQLState());
            error("SQL vendor error code: %s", sqlExc.getErrorCode());
        }

        Throwable cause = exc.getCause();

        while (cause != null) {
            error("Caused by %s: %s", cause.getClass().getSimpleName(), cause.getMessage());

            if (cause instanceof SQLException) {
                SQLException sqlExc = (SQLException) cause;
                error("SQL state: %s", sqlExc.getSQLState());
                error("SQL vendor error code: %s", sqlExc.getErrorCode());
            }

            cause = cause.getCause();
        }

        for (StackTraceElement stackTraceElement : ExceptionUtils.getRootCause(exc).getStackTrace()) {
            error(stackTraceElement.toString());
        }
    }

    /**
     * Logs nothing unless debug is enabled for this logger.
     */
    public void logExceptionIfDebugEnabled(Throwable exc) {
        if (logger.isDebugEnabled()) {
            logException(exc);
        }
    }

    /**
     * A null message becomes an empty string. A pattern that does not fit its arguments, such as
     * "%d" with a String, is reported at error level, and the raw pattern is returned unformatted.
     */
    private String buildLogMessage(String message, Object... args) {
        try {
            return message == null ? "" : String.format(message, args);
        } catch (IllegalFormatException exc) {
            logger.error(exc.getMessage());
            return message;
        }
    }

}
