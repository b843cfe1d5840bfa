/*
 * Carries one log line as a serializable element whose four values are all XML attributes. wrap
 * maps a paged LoggingQuery.Logging result through ESLWrapper.wrapPaged, and fromLogging copies
 * logger, level, message and time from each record.
 */
package at.draverel.esl.type.wrapper.element;

import at.draverel.esl.persistence.query.LoggingQuery;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.type.wrapper.ESLWrapper;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.list.ESLLoggingEntryPagedResult;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LoggingEntry")
@XmlRootElement(name = "LoggingEntry")
public class ESLLoggingEntry {

    @XmlAttribute
    public Date time;
    @XmlAttribute
    public String logger;
    @XmlAttribute
    public String level;
    @XmlAttribute
    public String message;

    public static ESLLoggingEntryPagedResult wrap(QueryResult<LoggingQuery.Logging> result)
            throws MappingException {
        return ESLWrapper.wrapPaged(result, LoggingQuery.Logging.class, ESLLoggingEntry.class, ESLLoggingEntryPagedResult.class);
    }

    public static ESLLoggingEntry fromLogging(LoggingQuery.Logging logging) {
        ESLLoggingEntry e = new ESLLoggingEntry();
        e.logger = logging.getLogger();
        e.level = logging.getLevel();
        // Unlike the other wrappers there is no null check here, so the record's time must be
        // present or toDate throws.
        e.time = logging.getTime().toDate();
        e.message = logging.getMessage();
        return e;
    }

    /**
     * The time is taken from the current clock, so each example has a different timestamp.
     */
    public static ESLLoggingEntry newExample() {
        ESLLoggingEntry e = new ESLLoggingEntry();
        e.logger = "Logger";
        e.level = "WARN";
        e.message = "Warning!";
        e.time = new Date();
        return e;
    }
}
