/*
 * Base for log4j pattern converters that print one entry of a log event's context data. format
 * appends the value's toString when the key is present, otherwise the default value, and nothing
 * when that default is null or empty. Subclasses supply the converter name, style, key and
 * default.
 */
package at.draverel.toolkit.log;

import com.google.common.base.Strings;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.pattern.LogEventPatternConverter;

public abstract class AbstractContextPatternConverter extends LogEventPatternConverter {
    private final String contextKey;
    private final String defaultValue;

    protected AbstractContextPatternConverter(String name, String style, String contextKey, String defaultValue) {
        super(name, style);
        this.contextKey = contextKey;
        this.defaultValue = defaultValue;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void format(LogEvent event, StringBuilder toAppendTo) {
        Object value = event.getContextData().getValue(contextKey);
        if (value != null) {
            toAppendTo.append(value.toString());
        }
        else if (!Strings.isNullOrEmpty(defaultValue)) {
            toAppendTo.append(defaultValue);
        }
    }
}
