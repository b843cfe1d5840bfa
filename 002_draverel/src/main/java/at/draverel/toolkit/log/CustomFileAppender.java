/*
 * Attaches a log file to the root log4j logger for the lifetime of one object. The constructor
 * adds an appender at the chosen level and remembers the root level it replaces; uninstall
 * restores that level, detaches the appender and closes the file.
 */
package at.draverel.toolkit.log;

import at.draverel.toolkit.InitializationException;

import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class CustomFileAppender {

    private final FileAppender fileAppender;
    private Level oldLevel;

    public CustomFileAppender(String fileName, boolean debug) throws InitializationException {
        try {
            fileAppender = new FileAppender(new PatternLayout("[%p %d]: %m%n"), fileName);
            fileAppender.setName(fileName);
            // The threshold and the root level are set together, so with debug on, DEBUG events
            // both pass the root logger and reach the file.
            fileAppender.setThreshold(debug ? Level.DEBUG : Level.INFO);
            fileAppender.setImmediateFlush(true);

            oldLevel = Logger.getRootLogger().getLevel();

            Logger.getRootLogger().addAppender(fileAppender);
            Logger.getRootLogger().setLevel(debug ? Level.DEBUG : Level.INFO);
        } catch (IOException exc) {
            throw new InitializationException(exc);
        }
    }

    /**
     * Call this once, after successful construction; the appender is detached before it is closed,
     * so the root logger stops routing events to it first.
     */
    public void uninstall() {
        Logger.getRootLogger().setLevel(oldLevel);
        Logger.getRootLogger().removeAppender(fileAppender);
        fileAppender.close();
    }

}
