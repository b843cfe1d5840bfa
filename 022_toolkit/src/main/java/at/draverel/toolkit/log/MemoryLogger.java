/*
 * Log4j appender that turns each log event into a LogEntry and inserts it into the LogList
 * returned by LogList.getInstance(), and it sets that list's maximum size. Log4j builds the
 * appender through createAppender from the "name", "size", "Layout" and "Filter" configuration
 * entries. It then calls append for every event that passes the filter. The layout is handed to
 * the base class but plays no part in building entries.
 */
package at.draverel.toolkit.log;

import com.google.common.base.Strings;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.util.ReadOnlyStringMap;
import org.joda.time.DateTime;

@Plugin(name = "MemoryLogger", category = "Core", elementType = "appender", printObject = true)
public class MemoryLogger extends AbstractAppender{

    private static final String DOMAIN_CONTEXT = "domainContext";
    private static final String NO_DOMAIN = "NO_DOMAIN";
    private static final int DEFAULT_SIZE = 5000;

    protected MemoryLogger(String name, Filter filter, Layout<? extends Serializable> layout, boolean ignoreExceptions, int size){
        super(name, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);
        setSize(size);
    }

    /**
     * Field initialisers run right after the super call and before the rest of the constructor
     * body, so setSize in the constructor already sees a non-null list.
     */
    private final LogList logList = LogList.getInstance();

    public void setSize(int size) {
        logList.setMaxSize(size);
    }

    @Override
    public void append(final LogEvent event) {
        subAppend(event);
    }

    /**
     * Keeps only the part of the logger name after its last dot, for example "at.x.Foo" becomes
     * "Foo"; a name without a dot is kept whole.
     */
    protected void subAppend(final LogEvent event) {
        String loggerName = event.getLoggerName();
        ReadOnlyStringMap contextData = event.getContextData();
        int index = loggerName.lastIndexOf('.');
        if (index >-1){
            loggerName = loggerName.substring(index+1);
        }
        DateTime time =  new DateTime(event.getTimeMillis());

        // The domain is the "domainContext" context entry, cast to String. When the context map is
        // null, lacks that key, or holds null or an empty string there, the entry gets NO_DOMAIN
        // instead.
        if (contextData != null && contextData.containsKey(DOMAIN_CONTEXT) && !Strings.isNullOrEmpty((String) contextData.getValue(DOMAIN_CONTEXT))){
            logList.insert(new LogEntry(time, loggerName,event.getMessage().getFormattedMessage(),event.getThreadName(),event.getLevel(), (String) contextData.getValue(DOMAIN_CONTEXT)));
        }else{
            logList.insert(new LogEntry(time, loggerName,event.getMessage().getFormattedMessage(),event.getThreadName(),event.getLevel(),  NO_DOMAIN));
        }
    }

    @PluginFactory
    public static MemoryLogger createAppender(@PluginAttribute("name") String name, @PluginElement("Layout") Layout<? extends Serializable> layout,
                                              @PluginElement("Filter") Filter filter, @PluginAttribute("size") Integer size) {
        // Without a name no appender is created, and null is returned after logging an error.
        if (name == null){
            LOGGER.error("No name provided for MemoryLogger");
            return null;
        }
        if (layout == null){
            layout = PatternLayout.createDefaultLayout();
        }
        // A missing, zero or negative size falls back to 5000; ignoreExceptions is always passed
        // as true.
        if (size == null || size <= 0){
            size = DEFAULT_SIZE;
        }
        return new MemoryLogger(name,filter,layout,true,size);
    }

    public static boolean isEnabled() {
        return true;
    }

}
