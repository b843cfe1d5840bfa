/*
 * Wraps a log4j Logger and adds printf-style formatting, level checks before formatting, and a
 * multi-line exception report that walks the cause chain. The static methods set up log4j
 * beforehand. initLogger loads logging.xml from the working directory or its config subdirectory;
 * initDefaultLogger uses log4j's default configuration at INFO level.
 */
package at.draverel.toolkit.log;

import at.draverel.toolkit.ExceptionUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.IllegalFormatException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.DefaultConfiguration;

public class ESLLogger {
    private static final String CONFIGURATION_DIRECTORY         = "config";
    private static final String LOGGER_CONFIGURATION_FILE       = "logging.xml";
    private static final long CONFIGURATION_RELOAD_DELAY        = 10000L;

    public static void initLogger(boolean configureAndWatch) {
        initLogger(configureAndWatch, false);
    }

    /**
     * Looks in the working directory first, then in config/logging.xml. If neither file exists, it
     * prints the expected path to stderr and exits the process with status 1.
     */
    public static void initLogger(boolean configureAndWatch, boolean ignoreRootLogLevel) {
        File configFile = new File(LOGGER_CONFIGURATION_FILE);
        File configFileAlternative = new File(CONFIGURATION_DIRECTORY, LOGGER_CONFIGURATION_FILE);

        if (configFile.exists()) {
            configure(configFile);
        }
        else if (configFileAlternative.exists()) {
            configure(configFileAlternative);
        }
        else {
            System.err.println(String.format("Missing logger configuration at '%s'", configFile.getAbsolutePath()));
            System.exit(1);
        }
    }

    /**
     * A logger context that log4j built before this call (for a static logger) is reconfigured
     * as well.
     */
    private static void configure(File configFile) {
        // The system property serves contexts created later, and setConfigLocation reloads the
        // current one.
        System.setProperty("log4j.configurationFile", configFile.getPath());
        ((LoggerContext) LogManager.getContext(false)).setConfigLocation(configFile.toURI());
    }

    public static void initDefaultLogger() {
        Configurator.initialize(new DefaultConfiguration());
        Configurator.setRootLevel(Level.INFO);
    }

    /**
     * Each call creates a new wrapper around log4j's logger for the class.
     */
    public static ESLLogger getLogger(Class<?> forClass) {
        return new ESLLogger(LogManager.getLogger(forClass));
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

    /**
     * The single-argument overloads pass the message through unformatted, so a literal '%' is safe
     * there.
     */
    public void trace(String message) {
        if (logger.isTraceEnabled()) {
            logger.trace(message);
        }
    }

    /**
     * The level is checked first, so disabled messages skip String.format.
     */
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

    /**
     * warn and error have no level check, so their arguments are formatted even when the level is
     * off.
     */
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
     * Index 0 is the frame of logStackTrace itself, where the Throwable was created; starting at 1
     * begins the output at the caller.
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
     * Report order, all at error level: the type and message, SQL state and vendor code for an
     * SQLException, the same for each cause, and then the stack frames of the exception that
     * ExceptionUtils.getRootCause returns.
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
        
        // Only this one stack trace is printed; frames of the outer exceptions are not logged.
        for (StackTraceElement stackTraceElement : ExceptionUtils.getRootCause(exc).getStackTrace()) {
            error(stackTraceElement.toString());
        }
    }

    public void logExceptionIfDebugEnabled(Throwable exc) {
        if (logger.isDebugEnabled()) {
            logException(exc);
        }
    }

    /**
     * A null template gives "". A bad one, such as ("%d", "x"), raises
     * IllegalFormatConversionException; its message is logged and the raw "%d" is returned
     * unformatted.
     */
    private String buildLogMessage(String message, Object... args) {
    	try {
            return message == null ? "" : String.format(message, args);    		
    	}
    	catch (IllegalFormatException exc) {
            logger.error(exc.getMessage());
            return message;
    	}
    }
}
