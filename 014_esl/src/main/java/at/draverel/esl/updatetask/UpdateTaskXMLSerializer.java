/*
 * Converts update tasks for wireless labels to and from a DOM XML form. Writing builds one
 * update-task element per task. It holds shared attributes (id, address, priority, status,
 * revision, times), a single child element whose tag names the task kind, and an optional
 * transmission-statistic child. A list of tasks is wrapped in an update-tasks root. Reading
 * reverses this: parseXML finds the update-task elements, parseUpdateTaskFromXML restores the
 * shared fields, createUpdateTask picks the task kind from whichever content tag is present, and
 * parseTransmissionStatistic restores the statistic. Both directions share one XMLToolkit for
 * creating documents and for formatting and parsing time text.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.core.Page;
import at.draverel.esl.core.TransmissionStatistic;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.labeltype.LabelTypeResolver;
import at.draverel.esl.core.security.Puk;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.image.ImageConversionException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements the toolkit serializer contract for UpdateTask. The instance fields are final and no
 * per-call state is stored, so one instance can write and read any number of documents.
 */
public class UpdateTaskXMLSerializer implements XMLSerializer<UpdateTask> {

    static ESLLogger logger = ESLLogger.getLogger(UpdateTaskXMLSerializer.class);

    /**
     * Creates documents, formats created-at and updated-at when writing, parses them back when
     * reading, and turns input streams into a root element.
     */
    private final XMLToolkit xmlToolkit;

    /**
     * Used only when parsing an image task. The label type is not stored in the XML, so it is
     * looked up again from the task address.
     */
    private final LabelTypeResolver labelTypeResolver;

    /**
     * The toolkit is built here, and its constructor is the only call in this method that can
     * raise the declared InitializationException.
     */
    public UpdateTaskXMLSerializer(LabelTypeResolver labelTypeResolver) throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.labelTypeResolver = labelTypeResolver;
    }

    @Override
    public Document toXML(UpdateTask updateTask, boolean includeData) throws SerializeException {
        Document document = xmlToolkit.newDocument();
        document.appendChild(updateTaskToXML(document, updateTask, includeData));
        return document;
    }

    @Override
    public Document toXML(Collection<UpdateTask> updateTasks, boolean includeData) throws SerializeException {
        return toXML(updateTasks, includeData, false);
    }

    /**
     * With useOldSerialization set, entry elements carry only name (and value where present) and
     * no id, so the reader falls back to resolving them by name. An empty collection yields an
     * update-tasks root with no children, which parses back to an empty list.
     */
    public Document toXML(Collection<UpdateTask> updateTasks, boolean includeData, boolean useOldSerialization) throws SerializeException {
        Document document = xmlToolkit.newDocument();

        Element list = document.createElement("update-tasks");
        for (UpdateTask updateTask : updateTasks) {
            list.appendChild(updateTaskToXML(document, updateTask, includeData, useOldSerialization));
        }

        document.appendChild(list);

        return document;
    }

    public Element updateTaskToXML(Document document, UpdateTask updateTask, boolean includeData) throws SerializeException {
        return updateTaskToXML(document, updateTask, includeData, false);
    }

    /**
     * Builds one update-task element. The document serves only as the element factory: the
     * returned element is not attached, so the caller must append it. includeData controls whether
     * image and firmware payloads are written; without them, those tasks are read back with null
     * data.
     */
    public Element updateTaskToXML(Document document, UpdateTask updateTask, boolean includeData, boolean useOldSerialization) throws SerializeException {
        Element taskElement = document.createElement("update-task");

        taskElement.setAttribute("id", updateTask.getTaskId().toString());
        taskElement.setAttribute("address", updateTask.getAddress().toString());
        taskElement.setAttribute("priority", updateTask.getPriority().toString());
        taskElement.setAttribute("status", updateTask.getStatus().toString());

        // error-code is written only when an error is set, and the reader leaves the error null
        // when the attribute is absent.
        if (updateTask.getUpdateError() != null) {
            taskElement.setAttribute("error-code", Integer.toString(updateTask.getUpdateError().getCode()));
        }

        taskElement.setAttribute("revision", Integer.toString(updateTask.getRevision()));
        // Times go through the same toolkit that parses them on reading, so the text format stays
        // consistent in both directions.
        taskElement.setAttribute("created-at", xmlToolkit.formatTime(updateTask.getCreatedAtTime()));
        taskElement.setAttribute("updated-at", xmlToolkit.formatTime(updateTask.getUpdatedAtTime()));

        // Exactly one content element is chosen, by the first matching instanceof test, so a
        // subclass must be tested before any type it extends. A task whose type is not listed here
        // gets no content element, and createUpdateTask rejects it with SerializeException when it
        // is read back.
        if (updateTask instanceof ImageUpdateTask) {
            ImageUpdateTask imageUpdateTask = (ImageUpdateTask) updateTask;
            Element element = document.createElement("image");

            if (includeData) {
                element.setAttribute("data", imageUpdateTask.getEncodedData());
            }
            // Only the page index is written. The reader rebuilds the Page with Page.fromString
            // from this text.
            element.setAttribute("page", Integer.toString(imageUpdateTask.getPage().getPageIndex()));
            element.setAttribute("preload", Boolean.toString(imageUpdateTask.isPreload()));
            taskElement.appendChild(element);
        } else if (updateTask instanceof FirmwareUpdateTask) {
            FirmwareUpdateTask firmwareUpdateTask = (FirmwareUpdateTask) updateTask;
            Element element = document.createElement("firmware");

            if (includeData) {
                element.setAttribute("data", firmwareUpdateTask.getEncodedData());
            }
            taskElement.appendChild(element);
        } else if (updateTask instanceof SwitchPageUpdateTask) {
            SwitchPageUpdateTask switchPageUpdateTask = (SwitchPageUpdateTask) updateTask;
            Element element = document.createElement("switch-page");

            element.setAttribute("page", Integer.toString(switchPageUpdateTask.getPage().getPageIndex()));
            taskElement.appendChild(element);
        } else if (updateTask instanceof RefreshDisplayUpdateTask) {
            Element element = document.createElement("refresh-display");

            taskElement.appendChild(element);
        } else if (updateTask instanceof QuerySensorUpdateTask) {
            QuerySensorUpdateTask querySensorUpdateTask = (QuerySensorUpdateTask) updateTask;
            Element element = document.createElement("query-sensor");
            // Example: a sensor with id 3 and a stored value of 42 becomes a sensor element with
            // id 3, its toString() as name, and value 42. A sensor without a value gets no value
            // attribute and is read back with a null value.
            for (LabelSensor sensor : querySensorUpdateTask.getSensors()) {
                Element sensorElement = document.createElement("sensor");
                Integer sensorValue = querySensorUpdateTask.getSensorValue(sensor);
                if (!useOldSerialization) {
                    sensorElement.setAttribute("id", Integer.toString(sensor.getSensorId()));
                }
                // The name comes from toString(), while reading resolves it with
                // LabelSensor.valueOf. For entries written without an id, the two must agree or
                // parsing fails.
                sensorElement.setAttribute("name", sensor.toString());
                if (sensorValue != null) {
                    sensorElement.setAttribute("value", Integer.toString(sensorValue));
                }
                element.appendChild(sensorElement);
            }
            taskElement.appendChild(element);
        } else if (updateTask instanceof SetConfigUpdateTask) {
            SetConfigUpdateTask setConfigUpdateTask = (SetConfigUpdateTask) updateTask;
            Element element = document.createElement("set-config");
            for (LabelConfig config : setConfigUpdateTask.getConfigs()) {
                Element configElement = document.createElement("config");
                // Set-config values are primitive ints and are written for every entry. The reader
                // requires them: a missing value fails in Integer.parseInt, which parseXML reports
                // as a SerializeException.
                int configValue = setConfigUpdateTask.getConfigValue(config);
                if (!useOldSerialization) {
                    configElement.setAttribute("id", Integer.toString(config.getConfigId()));
                }
                configElement.setAttribute("name", config.toString());
                configElement.setAttribute("value", Integer.toString(configValue));
                element.appendChild(configElement);
            }
            taskElement.appendChild(element);
        } else if (updateTask instanceof GetConfigUpdateTask) {
            GetConfigUpdateTask setConfigUpdateTask = (GetConfigUpdateTask) updateTask;
            Element element = document.createElement("get-config");
            for (LabelConfig config : setConfigUpdateTask.getConfigs()) {
                Element configElement = document.createElement("config");
                // Unlike set-config, values here are Integer and may be null. A null value is left
                // out and read back as null.
                Integer configValue = setConfigUpdateTask.getConfigValue(config);
                if (!useOldSerialization) {
                    configElement.setAttribute("id", Integer.toString(config.getConfigId()));
                }
                configElement.setAttribute("name", config.toString());
                if (configValue != null) {
                    configElement.setAttribute("value", Integer.toString(configValue));
                }
                element.appendChild(configElement);
            }
            taskElement.appendChild(element);
        } else if (updateTask instanceof InitializeUpdateTask) {
            InitializeUpdateTask programKeysUpdateTask = (InitializeUpdateTask) updateTask;
            // InitializeUpdateTask is written under the program-keys tag, with each key value as
            // text. The reader maps this tag back to InitializeUpdateTask.
            Element element = document.createElement("program-keys");
            for (LabelKeys key : programKeysUpdateTask.getKeys()) {
                Element keyElement = document.createElement("key");
                String keyValue = programKeysUpdateTask.getKeyValue(key);
                if (!useOldSerialization) {
                    keyElement.setAttribute("id", Integer.toString(key.getKeyId()));
                }
                keyElement.setAttribute("name", key.toString());
                keyElement.setAttribute("value", keyValue);
                element.appendChild(keyElement);
            }
            taskElement.appendChild(element);
        } else if (updateTask instanceof ResetAllCountersUpdateTask) {
            Element element = document.createElement("reset-all-counters");

            taskElement.appendChild(element);
        } else if (updateTask instanceof ResetCounterUpdateTask) {
            ResetCounterUpdateTask resetCounterUpdateTask = (ResetCounterUpdateTask) updateTask;
            Element element = document.createElement("reset-counter");
            // Reset-counter entries name counters only and carry no values, so the reader calls
            // addCounter without one.
            for (LabelCounter counter : resetCounterUpdateTask.getCounters()) {
                Element counterElement = document.createElement("counter");
                if (!useOldSerialization) {
                    counterElement.setAttribute("id", Integer.toString(counter.getCounterId()));
                }
                counterElement.setAttribute("name", counter.toString());
                element.appendChild(counterElement);
            }
            taskElement.appendChild(element);
        } else if (updateTask instanceof QueryCounterUpdateTask) {
            QueryCounterUpdateTask queryCounterUpdateTask = (QueryCounterUpdateTask) updateTask;
            Element element = document.createElement("query-counter");
            for (LabelCounter counter : queryCounterUpdateTask.getCounters()) {
                Element counterElement = document.createElement("counter");
                Integer counterValue = queryCounterUpdateTask.getCounterValue(counter);
                if (!useOldSerialization) {
                    counterElement.setAttribute("id", Integer.toString(counter.getCounterId()));
                }
                counterElement.setAttribute("name", counter.toString());
                if (counterValue != null) {
                    counterElement.setAttribute("value", Integer.toString(counterValue));
                }
                element.appendChild(counterElement);
            }
            taskElement.appendChild(element);
        } else if (updateTask instanceof ForceChannelScanUpdateTask) {
            ForceChannelScanUpdateTask forceChannelScanUpdateTask = (ForceChannelScanUpdateTask) updateTask;
            Element element = document.createElement("force-channel-scan");

            // Written as true or false and read with Boolean.parseBoolean, which yields false for
            // any text other than true, ignoring case.
            element.setAttribute("all-channels", Boolean.toString(forceChannelScanUpdateTask.isScanAllChannels()));
            taskElement.appendChild(element);
        } else if (updateTask instanceof RebootUpdateTask) {
            Element element = document.createElement("reboot");

            taskElement.appendChild(element);
        } else if (updateTask instanceof PingUpdateTask) {
            Element element = document.createElement("ping");

            taskElement.appendChild(element);
        } else if (updateTask instanceof UnlockLabelUpdateTask) {
            UnlockLabelUpdateTask unlockUpdateTask = (UnlockLabelUpdateTask) updateTask;
            Element element = document.createElement("unlock");
            // The PUK travels as Base64 text and is rebuilt with Puk.fromBase64 when read.
            element.setAttribute("puk", unlockUpdateTask.getPuk().toBase64());
            taskElement.appendChild(element);
        }

        // The statistic is optional. rssi and lqi are written only for a full statistic, so a
        // time-only statistic carries just transmission-time. That difference is what
        // parseTransmissionStatistic uses to choose between full and timeOnly.
        if (updateTask.hasTransmissionStatistic()) {
            TransmissionStatistic transmissionStatistic = updateTask.getTransmissionStatistic();
            Element element = document.createElement("transmission-statistic");
            if (transmissionStatistic.hasFullStatistic()) {
                element.setAttribute("rssi", Integer.toString(transmissionStatistic.getRssi()));
                element.setAttribute("lqi", Integer.toString(transmissionStatistic.getLqi()));
            }
            element.setAttribute("transmission-time", Integer.toString(transmissionStatistic.getTransmissionTime()));
            taskElement.appendChild(element);
        }

        return taskElement;
    }

    @Override
    public List<UpdateTask> parseXML(Element root) throws SerializeException {
        NodeList nodes = root.getElementsByTagName("update-task");
        // The node count is only a capacity hint. The list may end up one larger when the root
        // itself is a task.
        List<UpdateTask> updateTasks = new ArrayList<UpdateTask>(nodes.getLength());
        try {
            if ("update-task".equals(root.getTagName())) {
                updateTasks.add(parseUpdateTaskFromXML(root));
            }
            for (int index = 0; index < nodes.getLength(); index++) {
                UpdateTask updateTask = parseUpdateTaskFromXML((Element) nodes.item(index));
                updateTasks.add(updateTask);
            }
        } catch (RuntimeException exc) {
            throw new SerializeException(exc);
        } catch (ImageConversionException exc) {
            throw new SerializeException(exc);
        }

        return updateTasks;
    }

    @Override
    public List<UpdateTask> parseXML(InputStream xmlInputStream) throws SerializeException {
        // Parses the stream to a root element through the toolkit, then reads it exactly as the
        // element overload does.
        Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);
        return parseXML(root);
    }

    /**
     * Reads and validates the shared attributes before createUpdateTask builds the typed task, so
     * a bad status, error code, revision or time fails before the content is examined. Identity
     * fields are passed to the task constructor; the remaining fields are applied through setters
     * afterwards.
     */
    private UpdateTask parseUpdateTaskFromXML(Element taskElement) throws NumberFormatException, IllegalArgumentException, SerializeException, ImageConversionException {

        UpdateTaskStatus status = UpdateTaskStatus.valueOf(taskElement.getAttribute("status"));
        UpdateError updateError = null;

        if (taskElement.hasAttribute("error-code")) {
            // The numeric code written by updateTaskToXML is mapped back through
            // UpdateError.valueOf(int).
            updateError = UpdateError.valueOf(Integer.parseInt(taskElement.getAttribute("error-code")));
        }

        int revision = Integer.parseInt(taskElement.getAttribute("revision"));
        DateTime createdAtTime = xmlToolkit.parseTime(taskElement.getAttribute("created-at"));
        DateTime updatedAtTime = xmlToolkit.parseTime(taskElement.getAttribute("updated-at"));

        UpdateTask updateTask = createUpdateTask(taskElement);
        updateTask.setStatus(status);
        updateTask.setUpdateError(updateError);
        updateTask.setRevision(revision);
        updateTask.setCreatedAtTime(createdAtTime);
        updateTask.setUpdatedAtTime(updatedAtTime);
        // Local time is not read from the XML. It is stamped with the moment of parsing, so two
        // reads of the same document give different local times.
        updateTask.setLocalTime(DateTime.now());
        // Set to null when the task element has no transmission-statistic child.
        updateTask.setTransmissionStatistic(parseTransmissionStatistic(taskElement));

        return updateTask;
    }

    /**
     * Identity fields come from the task element's attributes, and the task kind is decided by
     * which content tag appears, tested in a fixed order. getElementsByTagName searches all
     * descendants, so an element holding several content tags is read as the first kind in this
     * order, and only the first element with that tag is used.
     */
    private UpdateTask createUpdateTask(Element taskElement) throws SerializeException, ImageConversionException {
        UUID taskId = UUID.fromString(taskElement.getAttribute("id"));
        Address address = Address.fromString(taskElement.getAttribute("address"));
        TaskPriority priority = TaskPriority.valueOf(taskElement.getAttribute("priority"));

        NodeList imageNodes = taskElement.getElementsByTagName("image");
        NodeList firmwareNodes = taskElement.getElementsByTagName("firmware");
        NodeList switchPageNodes = taskElement.getElementsByTagName("switch-page");
        NodeList refreshDisplayNodes = taskElement.getElementsByTagName("refresh-display");
        NodeList querySensorNodes = taskElement.getElementsByTagName("query-sensor");
        NodeList setConfigNodes = taskElement.getElementsByTagName("set-config");
        NodeList getConfigNodes = taskElement.getElementsByTagName("get-config");
        NodeList programKeysNodes = taskElement.getElementsByTagName("program-keys");
        NodeList resetAllCountersNodes = taskElement.getElementsByTagName("reset-all-counters");
        NodeList resetCounterNodes = taskElement.getElementsByTagName("reset-counter");
        NodeList queryCounterNodes = taskElement.getElementsByTagName("query-counter");
        NodeList forceChannelScanNodes = taskElement.getElementsByTagName("force-channel-scan");
        NodeList resetHardwareNodes = taskElement.getElementsByTagName("reboot");
        NodeList pingNodes = taskElement.getElementsByTagName("ping");
        NodeList unlockNodes = taskElement.getElementsByTagName("unlock");

        // A missing data attribute, as produced when includeData was false, gives null encoded
        // data. The label type comes from labelTypeResolver for the address, not from the XML.
        if (imageNodes.getLength() > 0) {
            Element imageElement = (Element) imageNodes.item(0);
            String encodedData = imageElement.hasAttribute("data") ?
                    imageElement.getAttribute("data") : null;
            LabelType labelType = labelTypeResolver.getLabelType(address);
            Page page = Page.fromString(imageElement.getAttribute("page"));
            boolean preload = Boolean.parseBoolean(imageElement.getAttribute("preload"));
            return new ImageUpdateTask(taskId, address, priority, encodedData, labelType, page, preload);
        } else if (firmwareNodes.getLength() > 0) {
            Element firmwareElement = (Element) firmwareNodes.item(0);
            String encodedData = firmwareElement.hasAttribute("data") ?
                    firmwareElement.getAttribute("data") : null;
            return new FirmwareUpdateTask(taskId, address, priority, encodedData);
        } else if (switchPageNodes.getLength() > 0) {
            Element switchPageElement = (Element) switchPageNodes.item(0);
            Page page = Page.fromString(switchPageElement.getAttribute("page"));
            return new SwitchPageUpdateTask(taskId, address, priority, page);
        } else if (refreshDisplayNodes.getLength() > 0) {
            return new RefreshDisplayUpdateTask(taskId, address, priority);
        } else if (querySensorNodes.getLength() > 0) {
            Element querySensorElement = (Element) querySensorNodes.item(0);
            QuerySensorUpdateTask updateTask = new QuerySensorUpdateTask(taskId, address, priority);
            NodeList sensorNodes = querySensorElement.getElementsByTagName("sensor");
            for (int index = 0; index < sensorNodes.getLength(); index++) {
                Element sensorElement = (Element) sensorNodes.item(index);
                LabelSensor sensor;
                // An id attribute takes precedence over the name, and the name is used only for
                // entries written in the old form. Example: id 3 goes through
                // LabelSensor.fromId(3) even if the name attribute says something else.
                if (sensorElement.hasAttribute("id")) {
                    sensor = LabelSensor.fromId(Integer.parseInt(sensorElement.getAttribute("id")));
                } else {
                    sensor = LabelSensor.valueOf(sensorElement.getAttribute("name"));
                }
                Integer value = sensorElement.hasAttribute("value") ?
                        Integer.parseInt(sensorElement.getAttribute("value")) : null;
                updateTask.addSensor(sensor, value);
            }
            return updateTask;
        } else if (setConfigNodes.getLength() > 0) {
            Element setConfigElement = (Element) setConfigNodes.item(0);
            SetConfigUpdateTask updateTask = new SetConfigUpdateTask(taskId, address, priority);
            NodeList configNodes = setConfigElement.getElementsByTagName("config");
            for (int index = 0; index < configNodes.getLength(); index++) {
                Element configElement = (Element) configNodes.item(index);
                LabelConfig config;
                if (configElement.hasAttribute("id")) {
                    config = LabelConfig.fromId(Integer.parseInt(configElement.getAttribute("id")));
                } else {
                    config = LabelConfig.valueOf(configElement.getAttribute("name"));
                }
                // No null case here: set-config entries must carry a value, matching the writer,
                // which writes one for every entry.
                int value = Integer.parseInt(configElement.getAttribute("value"));
                updateTask.addConfig(config, value);
            }
            return updateTask;
        } else if (getConfigNodes.getLength() > 0) {
            Element getConfigElement = (Element) getConfigNodes.item(0);
            GetConfigUpdateTask updateTask = new GetConfigUpdateTask(taskId, address, priority);
            NodeList configNodes = getConfigElement.getElementsByTagName("config");
            for (int index = 0; index < configNodes.getLength(); index++) {
                Element configElement = (Element) configNodes.item(index);
                LabelConfig config;
                if (configElement.hasAttribute("id")) {
                    config = LabelConfig.fromId(Integer.parseInt(configElement.getAttribute("id")));
                } else {
                    config = LabelConfig.valueOf(configElement.getAttribute("name"));
                }
                Integer value = configElement.hasAttribute("value") ?
                        Integer.parseInt(configElement.getAttribute("value")) : null;
                updateTask.addConfig(config, value);
            }
            return updateTask;
        } else if (programKeysNodes.getLength() > 0) {
            Element programKeysElement = (Element) programKeysNodes.item(0);
            InitializeUpdateTask updateTask = new InitializeUpdateTask(taskId, address, priority);
            NodeList keyNodes = programKeysElement.getElementsByTagName("key");
            for (int index = 0; index < keyNodes.getLength(); index++) {
                Element keyElement = (Element) keyNodes.item(index);
                LabelKeys key;
                // Same id-over-name rule as for sensors and configs, so old and current documents
                // both resolve to the same key.
                if (keyElement.hasAttribute("id")) {
                    key = LabelKeys.fromId(Integer.parseInt(keyElement.getAttribute("id")));
                } else {
                    key = LabelKeys.valueOf(keyElement.getAttribute("name"));
                }
                String value = keyElement.getAttribute("value");
                updateTask.addKey(key, value);
            }
            return updateTask;
        } else if (resetAllCountersNodes.getLength() > 0) {
            return new ResetAllCountersUpdateTask(taskId, address, priority);
        } else if (resetCounterNodes.getLength() > 0) {
            Element resetCounterElemnt = (Element) resetCounterNodes.item(0);
            ResetCounterUpdateTask updateTask = new ResetCounterUpdateTask(taskId, address, priority);
            NodeList counterNodes = resetCounterElemnt.getElementsByTagName("counter");
            for (int index = 0; index < counterNodes.getLength(); index++) {
                Element counterElement = (Element) counterNodes.item(index);
                LabelCounter counter;
                if (counterElement.hasAttribute("id")) {
                    counter = LabelCounter.fromId(Integer.parseInt(counterElement.getAttribute("id")));
                } else {
                    counter = LabelCounter.valueOf(counterElement.getAttribute("name"));
                }
                updateTask.addCounter(counter);
            }
            return updateTask;
        } else if (queryCounterNodes.getLength() > 0) {
            Element queryCounterElement = (Element) queryCounterNodes.item(0);
            QueryCounterUpdateTask updateTask = new QueryCounterUpdateTask(taskId, address, priority);
            NodeList counterNodes = queryCounterElement.getElementsByTagName("counter");
            for (int index = 0; index < counterNodes.getLength(); index++) {
                Element counterElement = (Element) counterNodes.item(index);
                LabelCounter counter;
                if (counterElement.hasAttribute("id")) {
                    counter = LabelCounter.fromId(Integer.parseInt(counterElement.getAttribute("id")));
                } else {
                    counter = LabelCounter.valueOf(counterElement.getAttribute("name"));
                }
                Integer value = counterElement.hasAttribute("value") ?
                        Integer.parseInt(counterElement.getAttribute("value")) : null;
                updateTask.addCounter(counter, value);
            }
            return updateTask;
        } else if (forceChannelScanNodes.getLength() > 0) {
            Element forceChannelScanElement = (Element) forceChannelScanNodes.item(0);
            // An absent attribute also parses as false, so a scan of all channels is requested
            // only when the text is true.
            boolean scanAllChannels = Boolean.parseBoolean(forceChannelScanElement.getAttribute("all-channels"));
            return new ForceChannelScanUpdateTask(taskId, address, priority, scanAllChannels);
        } else if (resetHardwareNodes.getLength() > 0) {
            return new RebootUpdateTask(taskId, address, priority);
        } else if (pingNodes.getLength() > 0) {
            return new PingUpdateTask(taskId, address, priority);
        } else if (unlockNodes.getLength() > 0) {
            Element unlockElement = (Element) unlockNodes.item(0);
            Puk puk = Puk.fromBase64(unlockElement.getAttribute("puk"));
            return new UnlockLabelUpdateTask(taskId, address, priority, puk);
        }

        // Reached when no known content tag exists, for example for a task type the writer has no
        // branch for. The task id is included in the message.
        throw new SerializeException("Unknown/missing task content at task %s", taskId);
    }

    /**
     * Returns null when there is no statistic element. transmission-time is required in both
     * cases. rssi and lqi must both be present to build a full statistic; if either is missing,
     * only the time is kept.
     */
    private TransmissionStatistic parseTransmissionStatistic(Element taskElement) {
        NodeList transmissionStatisticNodes = taskElement.getElementsByTagName("transmission-statistic");
        if (transmissionStatisticNodes.getLength() > 0) {
            Element element = (Element) transmissionStatisticNodes.item(0);
            int transmissionTime = Integer.parseInt(element.getAttribute("transmission-time"));
            if (element.hasAttribute("rssi") && element.hasAttribute("lqi")) {
                int rssi = Integer.parseInt(element.getAttribute("rssi"));
                int lqi = Integer.parseInt(element.getAttribute("lqi"));
                return TransmissionStatistic.full(rssi, lqi, transmissionTime);
            } else {
                return TransmissionStatistic.timeOnly(transmissionTime);
            }
        } else {
            return null;
        }
    }

    @Override
    public Document newDocument() {
        return xmlToolkit.newDocument();
    }
}
