/*
 * Temporarily sends root-logger output to a file. The constructor builds a file appender with the
 * pattern "[%p %d]: %m%n", registers it with the current configuration and the root logger, and
 * sets the root level to DEBUG or INFO. uninstall reverses these steps and must be called to
 * detach and stop the appender.
 */
package at.draverel.toolkit.log;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class CustomFileAppender {
    private final FileAppender fileAppender;
    /**
     * Root level to restore in uninstall.
     */
    private Level oldLevel;
    
    public CustomFileAppender(String fileName, boolean debug) {
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();

        Layout layout = PatternLayout.newBuilder().withPattern("[%p %d]: %m%n").build();
        // uninstall later looks up the name given here, customFileAppender, through getName to
        // remove the appender from the configuration.
        this.fileAppender = FileAppender.createAppender(fileName, "false", "false", "customFileAppender","true", "false", "false", "4000", layout, null, "false", null, config);
        this.fileAppender.start();
        ctx.getConfiguration().addAppender(this.fileAppender);
        ctx.getRootLogger().addAppender(this.fileAppender);
        ctx.updateLoggers();
        LoggerConfig loggerConfig = config.getLoggerConfig("");
        loggerConfig.setLevel(debug ? Level.DEBUG : Level.INFO);
        // Read after setLevel but before the following updateLoggers call, which is what hands
        // config changes to the root logger. The value is the level that was in effect before this
        // appender was installed.
        this.oldLevel = LogManager.getRootLogger().getLevel();
        ctx.updateLoggers();
    }
    
    public void uninstall() {
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        LoggerConfig loggerConfig = config.getLoggerConfig("");
        
        loggerConfig.setLevel(this.oldLevel);
        // The level is set on both the config and the root logger, so the restored level holds
        // even before updateLoggers runs.
        ctx.getRootLogger().get().setLevel(this.oldLevel);
        ctx.getRootLogger().removeAppender(this.fileAppender);
        config.getAppenders().remove(this.fileAppender.getName());
        ctx.updateLoggers();
        // The appender is stopped only after it has been detached and the loggers updated, so no
        // logger still refers to it when it stops.
        this.fileAppender.stop();
    }
}
