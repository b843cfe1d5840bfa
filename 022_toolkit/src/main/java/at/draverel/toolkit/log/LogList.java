/*
 * Keeps a process-wide, bounded FIFO of log entries behind a lazily created singleton whose
 * methods synchronize on the instance. Callers set the bound with setMaxSize, add entries through
 * insert and read them back with filterByLevel. The static toXML can then render a list as a logs
 * document.
 */
package at.draverel.toolkit.log;

import at.draverel.toolkit.xml.XMLToolkit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.apache.logging.log4j.Level;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
In-memory list of the most recent log entries, limited to a maximum size.
*/
public class LogList {
    private static LogList instance = null;

    private final Queue<LogEntry> logEntries;
    /**
     * Starts at 0. Until setMaxSize raises it, each insert evicts the previous entry, so the queue
     * holds at most one entry.
     */
    private int maxSize;

    private LogList() {
        logEntries = new ArrayDeque<>();
        maxSize = 0;
    }

    public static synchronized LogList getInstance() {
        if (instance == null) {
            instance = new LogList();
        }
        return instance;
    }

    public synchronized void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized void insert(LogEntry logEntry) {
        // At most one entry is evicted per insert. With maxSize 3 and A, B, C stored, inserting D
        // drops A and leaves B, C, D. Lowering the limit later does not trim the queue; its length
        // just stops growing.
        if (logEntries.size() >= maxSize) {
            logEntries.poll(); //entfernt den ersten Eintrag
        }
        logEntries.add(logEntry);
    }

    /**
     * isMoreSpecificThan includes the level itself, so WARN returns WARN, ERROR and FATAL entries,
     * oldest first. The result is a new list, so callers can use it outside the lock.
     */
    public synchronized List<LogEntry> filterByLevel(Level minLevel) {
        List<LogEntry> filteredList = new ArrayList<>();
        for (LogEntry entry : logEntries) {
            if (entry.getLogLevel().isMoreSpecificThan(minLevel)) {
                filteredList.add(entry);
            }
        }
        return filteredList;
    }

    /**
     * Not synchronized; it works on whatever list it is given, such as the copy from
     * filterByLevel. Each entry becomes one log element under the logs root, holding time, level,
     * logger name and message as attributes.
     */
    public static Document toXML(List<LogEntry> entryList, XMLToolkit xmlToolkit) {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("logs");
        {
            for (LogEntry entry : entryList) {
                Element logElement = document.createElement("log");
                {
                    logElement.setAttribute("time", xmlToolkit.formatTime(entry.getTime()));
                    logElement.setAttribute("level", entry.getLogLevel().toString());
                    logElement.setAttribute("name", entry.getLoggerName());
                    logElement.setAttribute("message", entry.getLogMessage());
                }
                root.appendChild(logElement);
            }
        }
        document.appendChild(root);
        return document;
    }
}
