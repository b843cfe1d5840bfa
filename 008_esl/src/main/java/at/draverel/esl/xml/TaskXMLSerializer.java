/*
 * Converts electronic-label tasks to and from XML DOM documents. On output, toXML builds a "tasks"
 * root, and taskToXML writes one "task" element per task: the shared attributes (id, label,
 * priority, replace) go on the element, and an instanceof chain picks a per-type helper that adds
 * one type-specific child. On input, parseXMLFromFile or parseXMLFromStream gets the document root
 * from the XMLToolkit. parseTasks then visits every "task" element, and parseTask reads the shared
 * attributes before handing the first matching type-specific child to a builder method. The only
 * state shared between calls is the XMLToolkit instance, which creates every new Document and
 * reads every input.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.security.Puk;
import at.draverel.esl.firmware.FileFirmwareSource;
import at.draverel.esl.firmware.FirmwareSource;
import at.draverel.esl.firmware.MemoryFirmwareSource;
import at.draverel.esl.tasks.BinaryImageTask;
import at.draverel.esl.tasks.FirmwareTask;
import at.draverel.esl.tasks.ForceUpdateTask;
import at.draverel.esl.tasks.ImageTask;
import at.draverel.esl.tasks.PingTask;
import at.draverel.esl.tasks.RefreshDisplayTask;
import at.draverel.esl.tasks.ResendTask;
import at.draverel.esl.tasks.ResetImageTask;
import at.draverel.esl.tasks.ResetTask;
import at.draverel.esl.tasks.SwitchPageTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.TemplateValuesTask;
import at.draverel.esl.tasks.TemplateXMLTask;
import at.draverel.esl.tasks.UnlockLabelTask;
import at.draverel.esl.template.DOMTemplateSource;
import at.draverel.esl.template.FileTemplateSource;
import at.draverel.esl.template.TemplateSource;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reading a document produced by toXML gives back equivalent tasks only when each value's text
 * form is accepted by the matching parse call, such as TaskPriority.valueOf for priority or
 * UUID.fromString for resend ids.
 */
public class TaskXMLSerializer implements XMLSerializer<Task> {

    static ESLLogger logger = ESLLogger.getLogger(TaskXMLSerializer.class);

    private static final String XSD = "import.xsd";

    /**
     * Created once in the constructor and reused by every serialize and parse call.
     */
    private final XMLToolkit xmlToolkit;

    /**
     * Throws InitializationException if the XMLToolkit cannot be set up with the schema name held
     * in XSD.
     */
    public TaskXMLSerializer() throws InitializationException {
        xmlToolkit = new XMLToolkit(XSD);
    }

    /**
     * Tasks are written in the order the TaskOrder returns them, and parseTasks reads them back in
     * document order, so the sequence survives a round trip.
     */
    public Document toXML(TaskOrder taskOrder) throws SerializeException {
        Document document = xmlToolkit.newDocument();
        Element list = document.createElement("tasks");
        // Only a null title is omitted. A title read back by parseXMLFromStream is "" when the
        // attribute was absent, because DOM getAttribute returns an empty string, and that empty
        // title is then written out as title="".
        if (taskOrder.getTitle() != null) {
            list.setAttribute("title", taskOrder.getTitle());
        }
        // Zero means "no external id" in both directions: it is not written here, and
        // parseXMLFromStream returns 0 when the attribute is missing. An order with externalId 42
        // is written as externalId="42".
        if(taskOrder.getExternalId() != 0) {
            list.setAttribute("externalId", Long.toString(taskOrder.getExternalId()));
        }
        for (Task task : taskOrder.getTasks()) {
            list.appendChild(taskToXML(document, task));
        }

        document.appendChild(list);
        return document;
    }

    /**
     * Builds the same "tasks" wrapper as the TaskOrder overload but with no title or externalId
     * attributes, so the output holds exactly one task element.
     */
    public Document toXML(Task task) throws SerializeException {
        Document document = xmlToolkit.newDocument();
        Element list = document.createElement("tasks");
        list.appendChild(taskToXML(document, task));
        document.appendChild(list);
        return document;
    }

    /**
     * Shared attributes go on the outer "task" element and parseTask reads them back from it; only
     * the type-specific data goes into the single child created by the chosen helper.
     */
    private Element taskToXML(Document document, Task task) throws SerializeException {
        Element taskElement = document.createElement("task");
        // The external id is always written, including 0. parseTask reads a missing id as 0 too,
        // so both forms map to the same value.
        taskElement.setAttribute("id", Long.toString(task.getExternalId()));
        taskElement.setAttribute("label", task.getLabelId().getLabelIdString());
        // Written with toString and read back with TaskPriority.valueOf, so the text must be a
        // form valueOf accepts.
        taskElement.setAttribute("priority", task.getPriority().toString());
        taskElement.setAttribute("replace", Boolean.toString(task.isReplaceWaitingTasks()));
        // The first instanceof test that matches decides the element name. If one task class
        // extends another listed here, the subclass branch must come before its parent's branch,
        // or it will be written as the parent type.
        if (task instanceof TemplateXMLTask) {
            Element element = templateXMLTaskToXML(document, (TemplateXMLTask) task);
            taskElement.appendChild(element);
        } else if (task instanceof TemplateValuesTask) {
            Element element = templateValuesTaskToXML(document, (TemplateValuesTask) task);
            taskElement.appendChild(element);
        } else if (task instanceof ImageTask) {
            Element element = imageTaskToXML(document, (ImageTask) task);
            taskElement.appendChild(element);
        } else if (task instanceof BinaryImageTask) {
            Element element = binaryImageTaskToXML(document, (BinaryImageTask) task);
            taskElement.appendChild(element);
        } else if (task instanceof ResetImageTask) {
            Element element = resetImageTaskToXML(document, (ResetImageTask) task);
            taskElement.appendChild(element);
        } else if (task instanceof ResetTask) {
            Element element = resetTaskToXML(document, (ResetTask) task);
            taskElement.appendChild(element);
        } else if (task instanceof ResendTask) {
            Element element = resendTaskToXML(document, (ResendTask) task);
            taskElement.appendChild(element);
        } else if (task instanceof FirmwareTask) {
            Element element = firmwareTaskToXML(document, (FirmwareTask) task);
            taskElement.appendChild(element);
        } else if (task instanceof SwitchPageTask) {
            Element element = switchPageTaskToXML(document, (SwitchPageTask) task);
            taskElement.appendChild(element);
        } else if (task instanceof RefreshDisplayTask) {
            Element element = refreshDisplayTaskToXML(document, (RefreshDisplayTask) task);
            taskElement.appendChild(element);
        } else if (task instanceof ForceUpdateTask) {
            Element element = forceUpdateTaskToXML(document, (ForceUpdateTask) task);
            taskElement.appendChild(element);
        } else if (task instanceof PingTask) {
            Element element = pingTaskToXML(document, (PingTask) task);
            taskElement.appendChild(element);
        } else if (task instanceof UnlockLabelTask) {
            Element element = unlockLabelTaskToXML(document, (UnlockLabelTask) task);
            taskElement.appendChild(element);
        } else {
            // Any Task subtype without a branch above ends up here, so adding a task type needs a
            // branch here and a matching lookup in parseTask.
            throw new SerializeException("Could not serialize unknown task type %s", task.getClass().getSimpleName());
        }
        return taskElement;
    }

    /**
     * Produces a "values-template-task" element carrying the template reference, page, preload
     * flag and a "values" list of key/value pairs. parseTemplateValuesTask reads this layout back.
     */
    private Element templateValuesTaskToXML(Document document, TemplateValuesTask task) throws SerializeException {
        Element taskElement = document.createElement("values-template-task");
        // For a DOM source, the templateSource child is appended before the values element. This
        // matches parseTemplateValuesTask, which removes that child before collecting value
        // elements.
        taskElement = templateSourceToXML(document, taskElement, task.getTemplateSource());
        taskElement.setAttribute("page", Integer.toString(task.getPage().getPageIndex()));
        taskElement.setAttribute("preload", Boolean.toString(task.isPreload()));
        Element valuesElement = document.createElement("values");
        taskElement.appendChild(valuesElement);
        // Each entry becomes <value key="...">text</value>. Values are stored as text content, not
        // attributes, and are read back with getTextContent.
        for (Map.Entry<String, String> entry : task.getValues().entrySet()) {
            Element element = document.createElement("value");
            element.setAttribute("key", entry.getKey());
            element.setTextContent(entry.getValue());
            valuesElement.appendChild(element);
        }

        return taskElement;
    }

    /**
     * Produces an "xml-template-task" whose children are the optional templateSource element
     * followed by a copy of the task's own XML document element.
     */
    private Element templateXMLTaskToXML(Document document, TemplateXMLTask task) throws SerializeException {
        Element taskElement = document.createElement("xml-template-task");
        taskElement = templateSourceToXML(document, taskElement, task.getTemplateSource());
        taskElement.setAttribute("page", Integer.toString(task.getPage().getPageIndex()));
        taskElement.setAttribute("preload", Boolean.toString(task.isPreload()));
        // A deep import is needed because the node belongs to the task's document. Appending a
        // node owned by another document would fail in DOM with a wrong-document error.
        Node importedNode = document.importNode(task.getDocument().getDocumentElement(), true);
        taskElement.appendChild(importedNode);

        return taskElement;
    }

    /**
     * Returns the same element it was given, after adding to it. A FileTemplateSource becomes a
     * "template" attribute holding the file name. A DOMTemplateSource becomes a nested
     * templateSource element holding a copy of the source XML. Any other source adds nothing, and
     * parseTemplateSource then rejects the output with "No template source found".
     */
    private Element templateSourceToXML(Document document, Element taskElement, TemplateSource templateSource) throws SerializeException {
        if (templateSource instanceof FileTemplateSource) {
            FileTemplateSource fileTemplateSource = (FileTemplateSource) templateSource;
            taskElement.setAttribute("template", fileTemplateSource.getTemplateFilename());
        } else if (templateSource instanceof DOMTemplateSource) {
            Element templateSourceElement = document.createElement("templateSource");
            DOMTemplateSource domTemplateSource = (DOMTemplateSource) templateSource;
            Node sourceNode = domTemplateSource.getSource().getNode();
            // DOM cannot import a Document node, so a whole document is replaced by its root
            // element before the import.
            if(sourceNode instanceof Document) {
                sourceNode = ((Document)sourceNode).getDocumentElement();
            }
            sourceNode = document.importNode(sourceNode, true);
            templateSourceElement.appendChild(sourceNode);
            taskElement.appendChild(templateSourceElement);
        }
        return taskElement;
    }

    /**
     * Only the image file name is written, not the pixel data; BinaryImageTask is the variant that
     * carries the image inside the XML.
     */
    private Element imageTaskToXML(Document document, ImageTask task) {
        Element taskElement = document.createElement("image-task");
        taskElement.setAttribute("file", task.getImageFilename());
        taskElement.setAttribute("page", Integer.toString(task.getPage().getPageIndex()));
        taskElement.setAttribute("preload", Boolean.toString(task.isPreload()));
        return taskElement;
    }

    /**
     * Embeds the whole image as a Base64 string in the "image" attribute. parseBinaryImageTask
     * decodes it with ImageSerializer.fromBase64String.
     */
    private Element binaryImageTaskToXML(Document document, BinaryImageTask task) throws SerializeException {
        Element taskElement = document.createElement("binary-image-task");
        taskElement.setAttribute("image", ImageSerializer.toBase64String(task.getImage()));
        taskElement.setAttribute("page", Integer.toString(task.getPage().getPageIndex()));
        taskElement.setAttribute("preload", Boolean.toString(task.isPreload()));
        return taskElement;
    }

    /**
     * Reset carries no data of its own; everything it needs is in the shared attributes of the
     * enclosing task element.
     */
    private Element resetTaskToXML(Document document, ResetTask task) {
        Element taskElement = document.createElement("reset-task");
        return taskElement;
    }

    private Element resetImageTaskToXML(Document document, ResetImageTask task) {
        Element taskElement = document.createElement("reset-image-task");
        return taskElement;
    }

    /**
     * Refers to another task by its UUID. parseResendTask reads the text back with
     * UUID.fromString, which throws IllegalArgumentException on malformed input.
     */
    private Element resendTaskToXML(Document document, ResendTask task) {
        Element taskElement = document.createElement("resend-task");
        taskElement.setAttribute("task-id", task.getTaskId().toString());
        return taskElement;
    }

    /**
     * Firmware is referenced either by file name or by inline data, and firmwareSourceToXML
     * chooses which.
     */
    private Element firmwareTaskToXML(Document document, FirmwareTask task) {
        Element taskElement = document.createElement("firmware-task");
        taskElement = firmwareSourceToXML(document, taskElement, task.getFirmwareSource());
        return taskElement;
    }
    
    /**
     * A FileFirmwareSource writes "file" and a MemoryFirmwareSource writes "data".
     * parseFirmwareSource checks for "file" first, so an element carrying both is read as a file
     * source.
     */
    private Element firmwareSourceToXML(Document document, Element taskElement, FirmwareSource firmwareSource) {
        if (firmwareSource instanceof FileFirmwareSource) {
            FileFirmwareSource fileFirmwareSource = (FileFirmwareSource) firmwareSource;
            taskElement.setAttribute("file", fileFirmwareSource.getFirmwareFilename());
        } else if (firmwareSource instanceof MemoryFirmwareSource) {
            MemoryFirmwareSource memoryFirmwareSource = (MemoryFirmwareSource) firmwareSource;
            taskElement.setAttribute("data", memoryFirmwareSource.getData());
        }
        return taskElement;
    }

    /**
     * Only the target page index is written. Page.fromString reads it back in parseSwitchPageTask.
     */
    private Element switchPageTaskToXML(Document document, SwitchPageTask task) {
        Element taskElement = document.createElement("switch-page-task");
        taskElement.setAttribute("page", Integer.toString(task.getPage().getPageIndex()));
        return taskElement;
    }

    /**
     * Carries no data of its own, like the reset, force-update and ping elements; only the
     * enclosing task's shared attributes matter.
     */
    private Element refreshDisplayTaskToXML(Document document, RefreshDisplayTask task) {
        Element taskElement = document.createElement("refresh-display-task");
        return taskElement;
    }

    private Element forceUpdateTaskToXML(Document document, ForceUpdateTask task) {
        Element taskElement = document.createElement("force-update-task");
        return taskElement;
    }

    private Element pingTaskToXML(Document document, PingTask task) {
        Element taskElement = document.createElement("ping-task");
        return taskElement;
    }

    /**
     * The PUK travels as Base64 text in the "puk" attribute and is decoded with Puk.fromBase64
     * when parsed.
     */
    private Element unlockLabelTaskToXML(Document document, UnlockLabelTask task) {
        Element taskElement = document.createElement("unlock-task");
        taskElement.setAttribute("puk", task.getPuk().toBase64());
        return taskElement;
    }

    /**
     * Unlike parseXMLFromStream, this returns only the task list, without title or externalId. It
     * wraps only IOException and NumberFormatException in SerializeException; other runtime
     * exceptions, such as IllegalArgumentException from UUID.fromString, reach the caller
     * unchanged.
     */
    public Collection<Task> parseXMLFromFile(File xmlFile, File templateDirectory) throws SerializeException {
        try {
            Element root = xmlToolkit.getDocumentRootFromFile(xmlFile);

            return parseTasks(root, templateDirectory);
        } catch (IOException exc) {
            throw new SerializeException(exc);
        } catch (NumberFormatException exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Reads the root attributes and all tasks into a TaskOrder. Every RuntimeException raised
     * while parsing, including number, UUID and priority errors, is wrapped in a
     * SerializeException, so callers only need to handle the checked type.
     */
    public TaskOrder parseXMLFromStream(InputStream xmlInputStream, File templateDirectory) throws SerializeException {
        try {
            Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);
            String title = root.getAttribute("title");
            // A missing externalId gives 0, matching toXML, which omits the attribute for 0. A
            // value that is not a number, such as "abc", throws NumberFormatException and is
            // wrapped below.
            long externalId = root.hasAttribute("externalId") ? Long.parseLong(root.getAttribute("externalId")) : 0;
            List<Task> tasks = parseTasks(root, templateDirectory);
            return new TaskOrder(title, externalId, tasks);
        } catch (RuntimeException exc) {
            // Rethrow as checked exception
            throw new SerializeException(exc);
        }
    }

    /**
     * The tasks keep the order in which their "task" elements appear in the document.
     */
    private List<Task> parseTasks(Element root, File templateDirectory) throws SerializeException, NumberFormatException, IllegalArgumentException {
        List<Task> tasks = new ArrayList<Task>();

        // getElementsByTagName searches every descendant, not just direct children. Any element
        // named "task" anywhere under the root, including inside embedded template XML, is parsed
        // as a task.
        NodeList taskNodes = root.getElementsByTagName("task");
        for (int index = 0; index < taskNodes.getLength(); index++) {
            Element taskElement = (Element) taskNodes.item(index);
            Task task = parseTask(taskElement, templateDirectory);
            tasks.add(task);
        }

        return tasks;
    }

    /**
     * Reads the shared attributes first, then checks for type-specific child elements in a fixed
     * order and builds the first type it finds. Anything after that first match is ignored.
     */
    private Task parseTask(Element element, File templateDirectory) throws SerializeException, NumberFormatException, IllegalArgumentException {
        // Extract task arguments
        LabelId labelId = LabelId.fromString(element.getAttribute("label"));
        // A missing priority defaults to NORMAL. An unknown value makes TaskPriority.valueOf
        // throw, which the stream entry point wraps in SerializeException.
        TaskPriority priority = element.hasAttribute("priority") ? TaskPriority.valueOf(element.getAttribute("priority")) : TaskPriority.NORMAL;
        long externalId = element.hasAttribute("id") ? Long.parseLong(element.getAttribute("id")) : 0;
        // Boolean.valueOf returns true only for "true", ignoring case, so a value such as "yes" or
        // "1" gives false.
        boolean replaceWaitingTasks = element.hasAttribute("replace") ? Boolean.valueOf(element.getAttribute("replace")) : false;

        // Parse known task types
        NodeList templateValuesNodes = element.getElementsByTagName("values-template-task");
        // These lookups also search all descendants. A tag name that comes earlier in the checks
        // below and appears anywhere inside the task, including inside embedded template content,
        // wins over the task's real type element.
        NodeList templateXMLNodes = element.getElementsByTagName("xml-template-task");
        NodeList imageNodes = element.getElementsByTagName("image-task");
        NodeList binaryImageNodes = element.getElementsByTagName("binary-image-task");
        NodeList resetNodes = element.getElementsByTagName("reset-task");
        NodeList resetImageNodes = element.getElementsByTagName("reset-image-task");
        NodeList resendNodes = element.getElementsByTagName("resend-task");
        NodeList firmwareNodes = element.getElementsByTagName("firmware-task");
        NodeList switchPageNodes = element.getElementsByTagName("switch-page-task");
        NodeList refreshDisplayNodes = element.getElementsByTagName("refresh-display-task");
        NodeList forceUpdateNodes = element.getElementsByTagName("force-update-task");
        NodeList pingNodes = element.getElementsByTagName("ping-task");
        NodeList unlockLabelNodes = element.getElementsByTagName("unlock-task");

        // Only the first matching element is used, even if there are several of the same kind.
        if (templateValuesNodes.getLength() > 0) {
            return parseTemplateValuesTask(labelId, priority, externalId, replaceWaitingTasks, (Element) templateValuesNodes.item(0), templateDirectory);
        }

        if (templateXMLNodes.getLength() > 0) {
            return parseTemplateXMLTask(labelId, priority, externalId, replaceWaitingTasks, (Element) templateXMLNodes.item(0), templateDirectory);
        }
        
        if (imageNodes.getLength() > 0) {
            return parseImageTask(labelId, priority, externalId, replaceWaitingTasks, (Element) imageNodes.item(0));
        }
        
        if (binaryImageNodes.getLength() > 0) {
            return parseBinaryImageTask(labelId, priority, externalId, replaceWaitingTasks, (Element) binaryImageNodes.item(0));
        }

        if (resetNodes.getLength() > 0) {
            return parseResetTask(labelId, priority, externalId, replaceWaitingTasks, (Element) resetNodes.item(0));
        }

        if (resetImageNodes.getLength() > 0) {
            return parseResetImageTask(labelId, priority, externalId, replaceWaitingTasks, (Element) resetImageNodes.item(0));
        }

        if (resendNodes.getLength() > 0) {
            return parseResendTask(labelId, priority, externalId, replaceWaitingTasks, (Element) resendNodes.item(0));
        }

        if (firmwareNodes.getLength() > 0) {
            return parseFirmwareTask(labelId, priority, externalId, replaceWaitingTasks, (Element) firmwareNodes.item(0));
        }

        if (switchPageNodes.getLength() > 0) {
            return parseSwitchPageTask(labelId, priority, externalId, replaceWaitingTasks, (Element) switchPageNodes.item(0));
        }
        
        if (refreshDisplayNodes.getLength() > 0){
            return refreshDisplayTask(labelId, priority, externalId, replaceWaitingTasks, (Element) refreshDisplayNodes.item(0));
        }
        
        if (forceUpdateNodes.getLength() > 0){
            return forceUpdateTask(labelId, priority, externalId, replaceWaitingTasks, (Element) forceUpdateNodes.item(0));
        }
        
        if (pingNodes.getLength() > 0) {
            return pingTask(labelId, priority, externalId, replaceWaitingTasks, (Element) pingNodes.item(0));
        }

        if (unlockLabelNodes.getLength() > 0) {
            return unlockLabelTask(labelId, priority, externalId, replaceWaitingTasks, (Element) unlockLabelNodes.item(0));
        }
        
        // Reached when the task element contains none of the known type tags.
        throw new SerializeException("Unexpected task type");
    }

    /**
     * The template source must be resolved before the values are collected: parseTemplateSource
     * removes an embedded templateSource element, so "value" elements inside the template XML are
     * not picked up as template values.
     */
    private Task parseTemplateValuesTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element, File templateDirectory) throws SerializeException {
        // Extract template source
        TemplateSource templateSource = parseTemplateSource(element, templateDirectory);

        // Extract page
        Page page = Page.fromString(element.getAttribute("page"));

        // Extract preload flag
        boolean preload = Boolean.parseBoolean(element.getAttribute("preload"));

        // Extract values
        NodeList valueNodes = element.getElementsByTagName("value");
        // Keys that appear more than once keep the last value, because each put replaces the
        // earlier entry. A value element without a key attribute is stored under "", which
        // getAttribute returns when the attribute is absent.
        Map<String, String> values = new HashMap<String, String>();
        for (int index = 0; index < valueNodes.getLength(); index++) {
            Element valueElement = (Element) valueNodes.item(index);
            String key = valueElement.getAttribute("key");
            String value = valueElement.getTextContent();
            values.put(key, value);
        }

        return new TemplateValuesTask(labelId, priority, externalId, replaceWaitingTasks, templateSource, values, page, preload);
    }

    /**
     * Builds a new Document from the task element's remaining element children.
     * parseTemplateSource has to run first so that the templateSource element is no longer a child
     * when they are copied.
     */
    private Task parseTemplateXMLTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element, File templateDirectory) throws SerializeException {
        // Extract template source
        TemplateSource templateSource = parseTemplateSource(element, templateDirectory);

        // Extract page
        Page page = Page.fromString(element.getAttribute("page"));

        // Extract preload flag
        boolean preload = Boolean.parseBoolean(element.getAttribute("preload"));

        Document document = xmlToolkit.newDocument();
        NodeList nodes = element.getChildNodes();
        // A Document accepts only one document element. If more than one element child remains,
        // the second appendChild fails with a DOM hierarchy error, so the task element must hold
        // exactly one payload element next to its template source.
        for (int index = 0; index < nodes.getLength(); index++) {
            Node node = nodes.item(index);
            // Text and whitespace nodes between elements are skipped, because a Document cannot
            // hold them at the top level.
            if (node instanceof Element) {
                Node importedNode = document.importNode(node, true);
                document.appendChild(importedNode);
            }
        }

        return new TemplateXMLTask(labelId, priority, externalId, replaceWaitingTasks, templateSource, document, page, preload);
    }

    /**
     * A "template" attribute takes precedence over an embedded templateSource element. For the
     * embedded form, the first element child of the first templateSource found is copied into its
     * own Document and wrapped in a DOMTemplateSource.
     */
    private TemplateSource parseTemplateSource(Element element, File templateDirectory) throws SerializeException {
        // Try extracting a template file name
        if (element.hasAttribute("template")) {
            String templateName = element.getAttribute("template");
            // Checked before the FileTemplateSource is built, so a name such as "../other/x.xml"
            // that resolves outside the directory is rejected before the template is used.
            requireInsideDirectory(templateDirectory, templateName);
            return new FileTemplateSource(templateDirectory, templateName);
        }
        // Try extracting a template source from DOM
        NodeList templateSourceElement = element.getElementsByTagName("templateSource");
        // A templateSource that is empty or holds only text falls through to the exception at the
        // end.
        if(templateSourceElement.getLength() > 0 && templateSourceElement.item(0).hasChildNodes()) {
            NodeList childNodes = templateSourceElement.item(0).getChildNodes();
            for (int index = 0; index < childNodes.getLength(); index++) {
                Node childNode = childNodes.item(index);
                if(childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Document templateDocument = xmlToolkit.newDocument();
                    templateDocument.appendChild(templateDocument.importNode(childNode, true));
                    DOMTemplateSource domTemplateSource = new DOMTemplateSource(templateDirectory, new DOMSource(templateDocument));
                    // Removal is what keeps the template copy out of the values and payload that
                    // the callers read next. removeChild requires the templateSource to be a
                    // direct child of the task element; if it is nested deeper, the DOM call
                    // throws instead.
                    element.removeChild(templateSourceElement.item(0)); // Remove the templateSource XML node from the task element
                    return domTemplateSource;
                }
            }
        }
        throw new SerializeException("No template source found in XML");
    }

    /**
     * Resolves both paths with getCanonicalFile, which removes "." and ".." and follows symbolic
     * links, then requires the target to start with the base directory. A null directory is
     * treated as the current working directory, since new File("") resolves there.
     */
    private static void requireInsideDirectory(File directory, String name) throws SerializeException {
        try {
            File base = (directory != null ? directory : new File("")).getCanonicalFile();
            // For example, directory "/srv/tpl" and name "a/../../etc/x" resolve to "/srv/etc/x",
            // which does not start with "/srv/tpl", so the call throws.
            File target = new File(directory, name).getCanonicalFile();
            // Path.startsWith compares whole name elements rather than characters, so
            // "/srv/tpl2/x" does not count as inside "/srv/tpl".
            if (!target.toPath().startsWith(base.toPath())) {
                throw new SerializeException("Template %s is outside the template directory", name);
            }
        } catch (IOException exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * The file name is passed through as written; unlike template names, it is not checked against
     * any directory here.
     */
    private ImageTask parseImageTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element) {
        String imageFilename = element.getAttribute("file");
        Page page = Page.fromString(element.getAttribute("page"));
        boolean preload = Boolean.parseBoolean(element.getAttribute("preload"));

        return new ImageTask(labelId, priority, externalId, replaceWaitingTasks, imageFilename, page, preload);
    }
    
    private BinaryImageTask parseBinaryImageTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element) throws NumberFormatException, SerializeException {
        // The "image" attribute holds the whole image as Base64, as written by
        // binaryImageTaskToXML, and the decoding is left to ImageSerializer.
        BufferedImage image = ImageSerializer.fromBase64String(element.getAttribute("image"));
        Page page = Page.fromString(element.getAttribute("page"));
        boolean preload = Boolean.parseBoolean(element.getAttribute("preload"));

        return new BinaryImageTask(labelId, priority, externalId, replaceWaitingTasks, image, page, preload);
    }

    private ResetTask parseResetTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element) {
        return new ResetTask(labelId, priority, externalId, replaceWaitingTasks);
    }

    private ResetImageTask parseResetImageTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element) {
        return new ResetImageTask(labelId, priority, externalId, replaceWaitingTasks);
    }

    private ResendTask parseResendTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element) throws IllegalArgumentException {
        // UUID.fromString throws IllegalArgumentException on malformed text. parseXMLFromStream
        // wraps that exception in SerializeException, but parseXMLFromFile does not catch it.
        UUID taskId = UUID.fromString(element.getAttribute("task-id"));
        return new ResendTask(labelId, priority, externalId, replaceWaitingTasks, taskId);
    }

    private FirmwareTask parseFirmwareTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element) {
        FirmwareSource firmwareSource = parseFirmwareSource(element);
        return new FirmwareTask(labelId, priority, externalId, replaceWaitingTasks, firmwareSource);
    }
    
    /**
     * Chooses a file source whenever a "file" attribute is present; otherwise the "data" attribute
     * is decoded into an in-memory firmware image.
     */
    private FirmwareSource parseFirmwareSource(Element element) {
        if(element.hasAttribute("file")) {
            return new FileFirmwareSource(element.getAttribute("file"));
        } else {
            FirmwareImage firmwareImage = FirmwareImage.decode(element.getAttribute("data"));
            return new MemoryFirmwareSource(firmwareImage);
        }
    }

    /**
     * Only the page is read; the other inputs come from the shared task attributes.
     */
    private SwitchPageTask parseSwitchPageTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element) throws NumberFormatException {
        Page page = Page.fromString(element.getAttribute("page"));
        return new SwitchPageTask(labelId, priority, externalId, replaceWaitingTasks, page);
    }
    
    /**
     * Refresh, force-update and ping tasks need only the shared attributes, so the element
     * argument is not read.
     */
    private RefreshDisplayTask refreshDisplayTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element){
        return new RefreshDisplayTask(labelId, priority, externalId, replaceWaitingTasks);
    }
    
    private ForceUpdateTask forceUpdateTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element){
        return new ForceUpdateTask(labelId, priority, externalId, replaceWaitingTasks);
    }
    
    private PingTask pingTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element){
        return new PingTask(labelId, priority, externalId, replaceWaitingTasks);
    }

    /**
     * The PUK is decoded from the "puk" attribute and passed to the constructor before the shared
     * values, in the argument order UnlockLabelTask expects.
     */
    private UnlockLabelTask unlockLabelTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, Element element) {
        Puk puk = Puk.fromBase64(element.getAttribute("puk"));
        return new UnlockLabelTask(labelId, puk, priority, externalId, replaceWaitingTasks);
    }
}
