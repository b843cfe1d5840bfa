/*
 * Reloads an XML log4j configuration when the watched file changes, while keeping the root
 * logger's level as it was before the reload.
 */
package at.draverel.toolkit.log;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.xml.DOMConfigurator;

public class LoggingXMLWatchdog extends FileWatchdog {
    protected LoggingXMLWatchdog(String filename) {
        super(filename);
    }

    @Override
    protected void doOnChange() {
        final Level oldLevel = Logger.getRootLogger().getLevel();
        // The root level is read before doConfigure and written back after it, so a level in the
        // file does not replace the current one.
        new DOMConfigurator().doConfigure(filename, LogManager.getLoggerRepository());
        Logger.getRootLogger().setLevel(oldLevel);
    }
}
