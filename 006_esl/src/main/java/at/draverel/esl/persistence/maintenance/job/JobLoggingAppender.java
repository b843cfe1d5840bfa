/*
 * Log4j appender that keeps the most recent 1000 logging events in memory, dropping the oldest
 * first, and hands out copies of them.
 */
package at.draverel.esl.persistence.maintenance.job;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class JobLoggingAppender extends AppenderSkeleton {

    private static final int MAX_SIZE = 1000;
    private final List<LoggingEvent> events = new ArrayList<>(MAX_SIZE);

    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }

    @Override
    protected void append(LoggingEvent event) {
        // Locks on the list rather than on the appender, so getLoggingEvents, which log4j does not
        // call, always sees a consistent list; at 1000 events the oldest is removed before the new
        // one is added.
        synchronized(events) {
            if (events.size() >= MAX_SIZE) {
                events.remove(0);
            }
            events.add(event);
        }
    }

    public List<LoggingEvent> getLoggingEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
