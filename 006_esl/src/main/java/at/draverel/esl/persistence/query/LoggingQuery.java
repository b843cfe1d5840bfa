/*
 * Serves log entries held in memory, filtered by a log level search key, as serializable records.
 * getRecords reads the shared LogList instance only when MemoryLogger is enabled. It wraps each
 * matching LogEntry in a Logging view whose four annotated getters delegate to the entry.
 */
package at.draverel.esl.persistence.query;

import at.draverel.esl.admin.platform.config.LogLevel;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.annotation.Serialize;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.toolkit.log.LogEntry;
import at.draverel.toolkit.log.LogList;
import at.draverel.toolkit.log.MemoryLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Transformer;
import org.joda.time.DateTime;

/** Log messages query. */
public class LoggingQuery extends DefaultQuery<LoggingQuery.Logging, LogLevel> {

  /** @see LoggingQuery */
  public static class Logging {

    private final LogEntry logEntry;

    /**
     * @param logEntry
     *          Log entry (required).
     */
    public Logging(LogEntry logEntry) {
      this.logEntry = logEntry;
    }

    /** @see LogEntry#getTime() */
    @Serialize
    public DateTime getTime() {
      return logEntry.getTime();
    }

    /** @see LogEntry#getLoggerName() */
    @Serialize
    public String getLogger() {
      return logEntry.getLoggerName();
    }

    /** @see LogEntry#getLogMessage() */
    @Serialize
    public String getMessage() {
      return logEntry.getLogMessage();
    }

    /** @see LogEntry#getLogLevel() */
    @Serialize
    public String getLevel() {
      return logEntry.getLogLevel().toString();
    }
  }

  /** Ctor. */
  public LoggingQuery() {
    super("logging/level", Logging.class, LogLevel.class);
  }

  @Override
  protected List<Logging> getRecords(QueryRestriction<LogLevel> queryRestriction, Transaction<?> transaction) throws DatasetException {
    if (MemoryLogger.isEnabled()) {
      // The restriction must carry a LogLevel, which is converted with toLevel before filtering.
      LogLevel logLevel = queryRestriction.getSearchKey();
      List<LogEntry> logList = LogList.getInstance().filterByLevel(logLevel.toLevel());
      // collect returns the output collection it is given, so the cast yields the pre-sized
      // ArrayList. That list holds one Logging per filtered entry, in the filtered list's order.
      return (List<Logging>) CollectionUtils.collect(logList, new Transformer<LogEntry,Logging>() {
        @Override
        public Logging transform(LogEntry logEntry) {
          return new Logging(logEntry);
        }
      }, new ArrayList<Logging>(logList.size()));
    }
    // With memory logging disabled, the result is an empty mutable list rather than an error.
    return new ArrayList<>(0);
  }
}
