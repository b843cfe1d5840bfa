/*
 * Keeps an in-memory registry of external update tasks, fed by the add, change and remove
 * callbacks, and serves it as task lists or XML documents. Each callback converts the task once
 * into a DOM element created through one shared document, then stores task, element and finished
 * flag together in a concurrent map keyed by task id. Readers walk the map's values with its
 * weakly consistent iteration, so listing and document building take no lock. Each document getter
 * builds a fresh document by deep-importing the cached elements. Incoming XML is parsed by a
 * separate SAX serializer.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.UpdateTaskSAXXMLSerializer;
import at.draverel.esl.updatetask.UpdateTaskXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ComputationTimeLogger;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AccessPointUpdateTasksListener implements UpdateTaskListener {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointDataListener.class);

    // XML
    private final UpdateTaskXMLSerializer xmlUpdateTasks;
    private final UpdateTaskSAXXMLSerializer saxXmlUpdateTasks;
    /**
     * Owner document of every cached element; other documents only ever receive deep copies of
     * those elements through importNode.
     */
    private final Document updateTasksDocument;

    private final ConcurrentHashMap<UUID, Entry> updateTasks;


    public AccessPointUpdateTasksListener() throws InitializationException {
        this.xmlUpdateTasks = new UpdateTaskXMLSerializer();
        this.saxXmlUpdateTasks = new UpdateTaskSAXXMLSerializer();
        this.updateTasksDocument = xmlUpdateTasks.newDocument();
        // Initial capacity 16, load factor 0.75 and an estimated 4 concurrently updating threads.
        this.updateTasks = new ConcurrentHashMap<>(16, 0.75f, 4);
    }

    @Override
    public void updateTaskAdded(ExternalUpdateTask updateTask) {
        final UUID taskId = updateTask.getTaskId();
        Entry entry = toEntry(updateTask);
        // put inserts or overwrites, so a repeated add for the same id keeps only the latest
        // entry.
        updateTasks.put(taskId, entry);
    }

    @Override
    public void updateTaskChanged(ExternalUpdateTask updateTask) {
        final UUID taskId = updateTask.getTaskId();
        Entry entry = toEntry(updateTask);
        // replace acts only when the id is already present, so a change for a task that was never
        // added, or was already removed, is dropped rather than inserted.
        updateTasks.replace(taskId, entry);
    }

    @Override
    public void updateTaskRemoved(ExternalUpdateTask updateTask) {
        final UUID taskId = updateTask.getTaskId();
        // Removing an id that is not present leaves the map unchanged.
        updateTasks.remove(taskId);
    }

    /**
     * Serializes the task once, at callback time, so the document getters can reuse the element.
     * The finished flag is captured as a boolean now, so it reflects the task's state at this
     * moment.
     */
    private Entry toEntry(ExternalUpdateTask updateTask) {
        try {
            Element element = xmlUpdateTasks.updateTaskToXML(updateTasksDocument, updateTask, false);
            return new Entry(updateTask, element, updateTask.isFinished());
        } catch (SerializeException exc) {
            // Wraps the checked exception because the callbacks here declare none; the throw
            // happens before put or replace, so the map keeps its previous entry.
            throw new RuntimeException(exc);
        }
    }

    /**
     * Result follows the order of the given ids, silently skips ids with no entry, and lists a
     * task twice if its id appears twice.
     */
    public List<ExternalUpdateTask> getUpdateTasks(Collection<UUID> taskIds) {
        List<ExternalUpdateTask> selectedUpdateTasks = new ArrayList<>(taskIds.size());
        for (UUID taskId : taskIds) {
            Entry entry = updateTasks.get(taskId);
            if (entry != null) {
                selectedUpdateTasks.add(entry.updateTask);
            }
        }
        return selectedUpdateTasks;
    }

    public List<ExternalUpdateTask> getAllUpdateTasks() {
        List<ExternalUpdateTask> allUpdateTasks = new ArrayList<>(updateTasks.size());
        ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger).start();
        for (Entry entry : updateTasks.values()) {
            allUpdateTasks.add(entry.updateTask);
        }
        timeLogger.logTimeInfo("Get all update tasks");
        return allUpdateTasks;
    }

    public List<ExternalUpdateTask> getTimedOutUpdateTasks(DateTime now, int validTimeInMinutes) {
        List<ExternalUpdateTask> timedOutUpdateTasks = new ArrayList<>(updateTasks.size());
        ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger).start();
        for (Entry entry : updateTasks.values()) {
            // Only entries finished at their last callback can time out. Age is counted in whole
            // minutes, truncated, from the task's last update to now: with a limit of 30, a task
            // updated 29 min 59 s ago is kept and one updated exactly 30 min ago is returned.
            if (entry.finished && Minutes.minutesBetween(entry.updateTask.getUpdatedAtTime(), now).getMinutes() >= validTimeInMinutes) {
                timedOutUpdateTasks.add(entry.updateTask);
            }
        }
        timeLogger.logTimeInfo("Get finished update tasks");
        return timedOutUpdateTasks;
    }

    private Collection<Element> getAllUpdateTaskElements() {
        Collection<Element> elements = new ArrayList<>(updateTasks.size());
        ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger).start();
        for (Entry entry : updateTasks.values()) {
            elements.add(entry.element);
        }
        timeLogger.logTimeInfo("Get all update task elements");
        return elements;
    }

    private Collection<Element> getFinishedUpdateTaskElements() {
        Collection<Element> elements = new ArrayList<>(updateTasks.size());
        ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger).start();
        for (Entry entry : updateTasks.values()) {
            if (entry.finished) {
                elements.add(entry.element);
            }
        }
        timeLogger.logTimeInfo("Get finished update task elements");
        return elements;
    }

    /**
     * Wraps the given elements under a new update-tasks root. The deep import copies each element,
     * so the cached originals stay with their owner document and can be reused by later calls.
     */
    private Document getUpdateTasksDocument(Collection<Element> elements) {
        Document document = xmlUpdateTasks.newDocument();
        Element root = document.createElement("update-tasks");
        document.appendChild(root);
        for (Element element : elements) {
            Node importedNode = document.importNode(element, true);
            root.appendChild(importedNode);
        }
        return document;
    }

    public Document getAllUpdateTasksDocument() {
        return getUpdateTasksDocument(getAllUpdateTaskElements());
    }

    public Document getFinishedUpdateTasksDocument() {
        return getUpdateTasksDocument( getFinishedUpdateTaskElements());
    }

    public Document getUpdateTaskDocument(UUID taskId) {
        Entry entry = updateTasks.get(taskId);
        // Unknown id gives null. Otherwise the copied task element itself becomes the document
        // root, without an update-tasks wrapper.
        if (entry == null)
            return null;

        Document document = xmlUpdateTasks.newDocument();
        Node importedNode = document.importNode( entry.element, true);
        document.appendChild(importedNode);
        return document;
    }

    public List<ExternalUpdateTask> parseUpdateTasks( InputStream inputStream) throws SerializeException {
        return saxXmlUpdateTasks.parseXML( inputStream);
    }


    /**
     * Immutable triple that is replaced as a whole on every change, so a reader never sees a task
     * paired with another version's element or flag.
     */
    private static class Entry {

        final ExternalUpdateTask updateTask;
        final Element element;
        final boolean finished;

        Entry(ExternalUpdateTask updateTask, Element element, boolean finished) {
            this.updateTask = updateTask;
            this.element = element;
            this.finished = finished;
        }
    }

}
