/*
 * Paged result whose entries are written as repeated LoggingEntry elements. newExample fills it
 * through ESLPagedResult.newExample with a single example entry.
 */
package at.draverel.esl.type.wrapper.list;

import at.draverel.esl.type.wrapper.element.ESLLoggingEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings("unused")
@XmlType(name = "LoggingEntryPagedResult")
@XmlRootElement(name = "LoggingEntryPagedResult")
public class ESLLoggingEntryPagedResult extends ESLPagedResult {

    @XmlElement(name = "LoggingEntry", required = true)
    public List<ESLLoggingEntry> List;

    public static ESLLoggingEntryPagedResult newExample() {
        return ESLPagedResult.newExample(ESLLoggingEntryPagedResult.class, ESLLoggingEntry.newExample());
    }

}
