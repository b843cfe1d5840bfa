/*
 * Converts external update tasks to and from DOM XML, writing one "update-task" element per task
 * and reading such elements back into task objects. On the write side, updateTaskToXML stores the
 * shared attributes (id, address, priority, status, revision, timestamps, optional error code),
 * then one content element chosen by the task's runtime type, then an optional transmission
 * statistic. On the read side, parseXML locates the task elements, parseUpdateTaskFromXML reads
 * the shared attributes, and createUpdateTask picks the concrete task class from whichever content
 * element it finds first in a fixed order. An XMLToolkit instance is shared by both directions for
 * creating documents and for formatting and parsing timestamps. Nested ping data is handed to a
 * PingXMLSerializer.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.core.Page;
import at.draverel.esl.core.TransmissionStatistic;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.core.security.Puk;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.Ping;
import at.draverel.esl.wireless.PingXMLSerializer;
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
 * Holds no per-call state beyond its two helper fields, so one instance can both write and read
 * tasks; parsed tasks are new objects built from the XML alone.
 */
public class UpdateTaskXMLSerializer implements XMLSerializer<ExternalUpdateTask> {

    static ESLLogger logger = ESLLogger.getLogger(UpdateTaskXMLSerializer.class);

    /**
     * Supplies empty documents, the created-at and updated-at time format used by toXML, and the
     * matching parser used by parseUpdateTaskFromXML, so both directions agree on the timestamp
     * text.
     */
    private final XMLToolkit xmlToolkit;
    /**
     * Writes and reads the optional nested ping payload of a PingUpdateTask; no other task type
     * uses it.
     */
    private final PingXMLSerializer pingXMLSerializer;

    /**
     * Both helpers are built here, and an InitializationException raised while creating either one
     * aborts construction.
     */
    public UpdateTaskXMLSerializer() throws InitializationException {
        xmlToolkit = new XMLToolkit();
        pingXMLSerializer = new PingXMLSerializer();
    }

    /**
     * Produces a document whose root is the "update-task" element itself rather than an
     * "update-tasks" list; parseXML accepts this shape through its root check.
     */
    public Document toXML(ExternalUpdateTask updateTask, boolean includeData) throws SerializeException {
        Document document = xmlToolkit.newDocument();
        document.appendChild(updateTaskToXML(document, updateTask, includeData));
        return document;
    }

    /**
     * Keeps the current format, with numeric "id" attributes on sensors, configs, keys and
     * counters.
     */
    public Document toXML(Collection<ExternalUpdateTask> updateTasks, boolean includeData) throws SerializeException {
        return toXML(updateTasks, includeData, false);
    }

    /**
     * An empty collection still yields a document with an empty "update-tasks" root, which
     * parseXML reads back as an empty list.
     */
    public Document toXML(Collection<ExternalUpdateTask> updateTasks, boolean includeData, boolean useOldSerialization) throws SerializeException {
        Document document = xmlToolkit.newDocument();
        Element list = document.createElement("update-tasks");
        // Tasks are appended in the collection's iteration order, and parseXML returns them in the
        // same document order.
        for (ExternalUpdateTask updateTask : updateTasks) {
            list.appendChild(updateTaskToXML(document, updateTask, includeData, useOldSerialization));
        }
        document.appendChild(list);
        return document;
    }

    /**
     * Callers that supply their own document, for example one from newDocument, must append the
     * returned element themselves.
     */
    public Element updateTaskToXML(Document document, ExternalUpdateTask updateTask, boolean includeData) throws SerializeException {
        return updateTaskToXML(document, updateTask, includeData, false);
    }

    /**
     * When useOldSerialization is true, the "id" attribute of each sensor, config, key and counter
     * is left out, and the parser then resolves the entry by its "name" attribute instead.
     */
    public Element updateTaskToXML(Document document, ExternalUpdateTask updateTask, boolean includeData, boolean useOldSerialization) throws SerializeException {
        Element taskElement = document.createElement("update-task");
        taskElement.setAttribute("id", updateTask.getTaskId().toString());
        taskElement.setAttribute("address", updateTask.getAddress().toString());
        taskElement.setAttribute("priority", updateTask.getPriority().toString());
        taskElement.setAttribute("status", updateTask.getStatus().toString());
        // The attribute is written only when an error is set, and the parser leaves the error null
        // when it is absent, so a missing error round-trips as null.
        if (updateTask.getUpdateError() != null) {
            taskElement.setAttribute("error-code", Integer.toString(updateTask.getUpdateError().getCode()));
        }
        taskElement.setAttribute("revision", Integer.toString(updateTask.getRevision()));
        // Both timestamps go through the toolkit formatter, so parseUpdateTaskFromXML must parse
        // them with the same toolkit.
        taskElement.setAttribute("created-at", xmlToolkit.formatTime(updateTask.getCreatedAtTime()));
        taskElement.setAttribute("updated-at", xmlToolkit.formatTime(updateTask.getUpdatedAtTime()));
        // At most one content element is written, from the first branch whose type matches; a task
        // of none of these types gets no content element, and reading it back ends in the
        // unknown-content SerializeException thrown by createUpdateTask.
        if (updateTask instanceof ImageUpdateTask) {
            ImageUpdateTask imageUpdateTask = (ImageUpdateTask) updateTask;
            Element element = document.createElement("image");
            // With includeData false the "data" attribute is omitted, and createUpdateTask then
            // builds the task with null encoded data, so such XML carries only metadata.
            if (includeData) {
                element.setAttribute("data", imageUpdateTask.getEncodedData());
            }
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
        } else if (updateTask instanceof AuxPageUpdateTask) {
            AuxPageUpdateTask auxPageUpdateTask = (AuxPageUpdateTask) updateTask;
            Element element = document.createElement("aux-page");
            if (includeData) {
                element.setAttribute("data", auxPageUpdateTask.getEncodedData());
            }
            taskElement.appendChild(element);
        } else if (updateTask instanceof SwitchPageUpdateTask) {
            SwitchPageUpdateTask switchPageUpdateTask = (SwitchPageUpdateTask) updateTask;
            Element element = document.createElement("switch-page");
            // The page is written as its numeric index, which the parser turns back into a Page
            // through Page.fromString.
            element.setAttribute("page", Integer.toString(switchPageUpdateTask.getPage().getPageIndex()));
            element.setAttribute("durationInMinutes", Integer.toString(switchPageUpdateTask.getDurationInMinutes()));
            taskElement.appendChild(element);
        } else if (updateTask instanceof RefreshDisplayUpdateTask) {
            Element element = document.createElement("refresh-display");
            element.setAttribute("extended", Boolean.toString(((RefreshDisplayUpdateTask) updateTask).isExtended()));
            taskElement.appendChild(element);
        } else if (updateTask instanceof QuerySensorUpdateTask) {
            QuerySensorUpdateTask querySensorUpdateTask = (QuerySensorUpdateTask) updateTask;
            Element element = document.createElement("query-sensor");
            // Each sensor becomes one "sensor" child element, and the parser adds them back in
            // document order through addSensor.
            for (LabelSensor sensor : ((QuerySensorUpdateTask) updateTask).getSensors()) {
                Element sensorElement = document.createElement("sensor");
                Integer sensorValue = querySensorUpdateTask.getSensorValue(sensor);

                // Old-format output identifies the sensor only by its name. For example, for
                // sensor id 3 the new format writes id="3" and the name, while the old format
                // writes just the name.
                if(!useOldSerialization) {
                    sensorElement.setAttribute("id", Integer.toString(sensor.getSensorId()));
                }
                sensorElement.setAttribute("name", sensor.toString());

                // A sensor without a reading yet gets no "value" attribute, and the parser
                // restores that case as a null value.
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
                // For set-config the value is a primitive int and is always written, so the parser
                // requires the "value" attribute and fails on an entry without it.
                int configValue = setConfigUpdateTask.getConfigValue(config);

                if(!useOldSerialization) {
                    configElement.setAttribute("id", Integer.toString(config.getConfigId()));
                }
                configElement.setAttribute("name", config.toString());
                configElement.setAttribute("value", Integer.toString(configValue));

                element.appendChild(configElement);
            }
            taskElement.appendChild(element);
        } else if (updateTask instanceof GetConfigUpdateTask) {
            GetConfigUpdateTask getConfigUpdateTask = (GetConfigUpdateTask) updateTask;
            Element element = document.createElement("get-config");
            for (LabelConfig config : getConfigUpdateTask.getConfigs()) {
                Element configElement = document.createElement("config");
                // Unlike set-config, a get-config entry may have no value yet (a null Integer), in
                // which case the attribute is omitted.
                Integer configValue = getConfigUpdateTask.getConfigValue(config);

                if(!useOldSerialization) {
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
            // Initialize tasks are written under the element name "program-keys", and the parser
            // maps that name back to InitializeUpdateTask.
            Element element = document.createElement("program-keys");
            for (LabelKeys key : programKeysUpdateTask.getKeys()) {
                Element keyElement = document.createElement("key");
                String keyValue = programKeysUpdateTask.getKeyValue(key);

                if(!useOldSerialization) {
                    keyElement.setAttribute("id", Integer.toString(key.getKeyId()));
                }
                keyElement.setAttribute("name", key.toString());
                // Key values are strings and are written as they are, without numeric conversion.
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
            // Counters to reset carry no value, only their identity.
            for (LabelCounter counter : resetCounterUpdateTask.getCounters()) {
                Element counterElement = document.createElement("counter");
                if(!useOldSerialization) {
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

                if(!useOldSerialization) {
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
            // The flag is stored as "true" or "false"; on parsing, any other text, or a missing
            // attribute, reads as false.
            element.setAttribute("all-channels", Boolean.toString(forceChannelScanUpdateTask.isScanAllChannels()));
            taskElement.appendChild(element);
        } else if (updateTask instanceof RebootUpdateTask) {
            Element element = document.createElement("reboot");
            taskElement.appendChild(element);
        }else if (updateTask instanceof PingUpdateTask) {
            Element element = document.createElement("ping");
            PingUpdateTask pingTask = (PingUpdateTask) updateTask;
            // The nested ping element is added only when ping information exists, so a "ping" task
            // element may be empty; the parser then leaves the ping unset.
            if(pingTask.hasPingInformation()) {
                Element pingElement = pingXMLSerializer.toXML(document, pingTask.getPing());
                element.appendChild(pingElement);
            }
            taskElement.appendChild(element);
        } else if (updateTask instanceof UnlockLabelUpdateTask) {
            UnlockLabelUpdateTask unlockUpdateTask = (UnlockLabelUpdateTask) updateTask;
            Element element = document.createElement("unlock");
            // The PUK is stored as Base64 text and decoded with Puk.fromBase64 on parsing.
            element.setAttribute("puk", unlockUpdateTask.getPuk().toBase64());
            taskElement.appendChild(element);
        }
        // The statistic is optional; when it is absent, parsing sets the task's statistic to null.
        if (updateTask.hasTransmissionStatistic()) {
            TransmissionStatistic transmissionStatistic = updateTask.getTransmissionStatistic();
            Element element = document.createElement("transmission-statistic");
            // The rssi and lqi attributes appear only for a full statistic. For example, rssi -60,
            // lqi 200 and time 35 give all three attributes, while a time-only statistic writes
            // just transmission-time="35".
            if (transmissionStatistic.hasFullStatistic()) {
                element.setAttribute("rssi", Integer.toString(transmissionStatistic.getRssi()));
                element.setAttribute("lqi", Integer.toString(transmissionStatistic.getLqi()));
            }
            element.setAttribute("transmission-time", Integer.toString(transmissionStatistic.getTransmissionTime()));
            taskElement.appendChild(element);
        }
        return taskElement;
    }

    /**
     * Returns the tasks in document order and fails as a whole: the first task that cannot be
     * parsed raises a SerializeException and no partial list is returned.
     */
    public List<ExternalUpdateTask> parseXML(Element root) throws SerializeException {
        // The descendants of root are matched, as in the "update-tasks" element written by the
        // collection toXML. A root that is itself an "update-task" element, as the single-task
        // toXML writes it, is parsed first (index -1).
        NodeList nodes = root.getElementsByTagName("update-task");
        List<ExternalUpdateTask> updateTasks = new ArrayList<>(nodes.getLength());
        // Starting at -1 makes the loop visit the root once before the descendant list; otherwise
        // it starts directly with the first descendant.
        int index = "update-task".equals(root.getTagName()) ? -1 : 0;
        while (index < nodes.getLength()) {
            try {
                Element element = index < 0 ? root : (Element) nodes.item(index);
                ExternalUpdateTask updateTask = parseUpdateTaskFromXML(element);
                updateTasks.add(updateTask);
                index++;
            } catch (RuntimeException exc) {
                throw new SerializeException(exc);
            } catch (ImageConversionException exc) {
                throw new SerializeException(exc);
            }
        }
        return updateTasks;
    }

    /**
     * The stream is read into a DOM by the toolkit, and the root of that document then goes
     * through the element-based parseXML.
     */
    public List<ExternalUpdateTask> parseXML(InputStream xmlInputStream) throws SerializeException {
        Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);
        return parseXML(root);
    }

    /**
     * Reads the shared attributes before the content, so a bad status, revision or timestamp fails
     * before the content element is even looked at.
     */
    private ExternalUpdateTask parseUpdateTaskFromXML(Element taskElement) throws NumberFormatException, IllegalArgumentException, SerializeException, ImageConversionException {
        // The status must match a constant name exactly; a missing attribute reads as an empty
        // string, which valueOf rejects with IllegalArgumentException.
        UpdateTaskStatus status = UpdateTaskStatus.valueOf(taskElement.getAttribute("status"));
        UpdateError updateError = null;
        if(taskElement.hasAttribute("error-code")){
            updateError = UpdateError.valueOf(Integer.parseInt(taskElement.getAttribute("error-code")));
        }
        // The revision is required; an absent or non-numeric value makes parseInt throw
        // NumberFormatException, which parseXML wraps.
        int revision = Integer.parseInt(taskElement.getAttribute("revision"));
        DateTime createdAtTime = xmlToolkit.parseTime(taskElement.getAttribute("created-at"));
        DateTime updatedAtTime = xmlToolkit.parseTime(taskElement.getAttribute("updated-at"));
        // createUpdateTask builds the typed task from id, address, priority and content only, and
        // the shared state read above is applied afterwards through setters.
        ExternalUpdateTask updateTask = createUpdateTask(taskElement);
        updateTask.setStatus(status);
        updateTask.setUpdateError(updateError);
        updateTask.setRevision(revision);
        updateTask.setCreatedAtTime(createdAtTime);
        updateTask.setUpdatedAtTime(updatedAtTime);
        // The local time is not read from the XML but set to the moment of parsing, so it differs
        // between two parses of the same document.
        updateTask.setLocalTime(DateTime.now());
        // Sets null when the XML has no transmission-statistic element.
        updateTask.setTransmissionStatistic(parseTransmissionStatistic(taskElement));
        return updateTask;
    }

    /**
     * Fetches all candidate content lists first, then checks them in a fixed order; if several
     * content elements are present, the first one in this order wins. Because getElementsByTagName
     * searches all descendants, a matching element nested anywhere in the task element counts.
     */
    private ExternalUpdateTask createUpdateTask(Element taskElement) throws SerializeException, ImageConversionException {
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
        NodeList auxPageNodes = taskElement.getElementsByTagName("aux-page");
        // Only the first matching element is used; further elements of the same name are ignored.
        if (imageNodes.getLength() > 0) {
            Element imageElement = (Element) imageNodes.item(0);
            // A task written with includeData false has no "data" attribute, and the task receives
            // null encoded data instead of an empty string.
            String encodedData = imageElement.hasAttribute("data") ? imageElement.getAttribute("data") : null;
            Page page = Page.fromString(imageElement.getAttribute("page"));
            // A missing or non-"true" preload attribute parses as false instead of failing.
            boolean preload = Boolean.parseBoolean(imageElement.getAttribute("preload"));
            return new ImageUpdateTask(taskId, address, priority, encodedData, page, preload);
        } else if (firmwareNodes.getLength() > 0) {
            Element firmwareElement = (Element) firmwareNodes.item(0);
            String encodedData = firmwareElement.hasAttribute("data") ? firmwareElement.getAttribute("data") : null;
            return new FirmwareUpdateTask(taskId, address, priority, encodedData);
        } else if (auxPageNodes.getLength() > 0) {
            Element auxPageElement = (Element) auxPageNodes.item(0);
            String encodedData = auxPageElement.hasAttribute("data") ? auxPageElement.getAttribute("data") : null;
            return new AuxPageUpdateTask(taskId, address, priority, encodedData);
        }  else if (switchPageNodes.getLength() > 0) {
            Element switchPageElement = (Element) switchPageNodes.item(0);
            Page page = Page.fromString(switchPageElement.getAttribute("page"));
            // A missing durationInMinutes becomes 0, as in UpdateTaskContentHandler.
            int duration = switchPageElement.hasAttribute("durationInMinutes") ? Integer.parseInt(switchPageElement.getAttribute("durationInMinutes")) : 0;
            return new SwitchPageUpdateTask(taskId, address, priority, page, duration);
        } else if (refreshDisplayNodes.getLength() > 0) {
            Element refreshDisplayElement = (Element) refreshDisplayNodes.item(0);
            return new RefreshDisplayUpdateTask(taskId, address, priority, Boolean.parseBoolean(refreshDisplayElement.getAttribute("extended")));
        } else if (querySensorNodes.getLength() > 0) {
            Element querySensorElement = (Element) querySensorNodes.item(0);
            QuerySensorUpdateTask updateTask = new QuerySensorUpdateTask(taskId, address, priority);
            NodeList sensorNodes = querySensorElement.getElementsByTagName("sensor");
            for (int index = 0; index < sensorNodes.getLength(); index++) {
                Element sensorElement = (Element) sensorNodes.item(index);
                LabelSensor sensor;
                // A present "id" takes priority and is resolved through fromId; entries written in
                // the old format lack it and are resolved by enum constant name, which must then
                // match exactly.
                if(sensorElement.hasAttribute("id")){
                    sensor = LabelSensor.fromId(Integer.parseInt(sensorElement.getAttribute("id")));
                } else {
                    sensor = LabelSensor.valueOf(sensorElement.getAttribute("name"));
                }

                // An absent value becomes null here rather than 0, which keeps "no reading"
                // distinct from a reading of zero.
                Integer value = sensorElement.hasAttribute("value") ? Integer.parseInt(sensorElement.getAttribute("value")) : null;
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
                if(configElement.hasAttribute("id")){
                    config = LabelConfig.fromId(Integer.parseInt(configElement.getAttribute("id")));
                } else {
                    config = LabelConfig.valueOf(configElement.getAttribute("name"));
                }
                // A set-config entry without a numeric value fails with NumberFormatException,
                // since the writer always emits one.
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
                if(configElement.hasAttribute("id")){
                    config = LabelConfig.fromId(Integer.parseInt(configElement.getAttribute("id")));
                } else {
                    config = LabelConfig.valueOf(configElement.getAttribute("name"));
                }
                // Same optional handling as sensor values: an absent value is passed on as null.
                Integer value = configElement.hasAttribute("value") ? Integer.parseInt(configElement.getAttribute("value")) : null;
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
                if(keyElement.hasAttribute("id")){
                    key = LabelKeys.fromId(Integer.parseInt(keyElement.getAttribute("id")));
                } else {
                    key = LabelKeys.valueOf(keyElement.getAttribute("name"));
                }
                // An absent key value is read as the DOM default for missing attributes rather
                // than as null.
                String value = keyElement.getAttribute("value");
                updateTask.addKey(key, value);
            }
            return updateTask;
        } else if (resetAllCountersNodes.getLength() > 0) {
            return new ResetAllCountersUpdateTask(taskId, address, priority);
        } else if (resetCounterNodes.getLength() > 0) {
            // Counters listed under reset-counter carry no value, so only their identity is read.
            Element resetCounterElemnt = (Element) resetCounterNodes.item(0);
            ResetCounterUpdateTask updateTask = new ResetCounterUpdateTask(taskId, address, priority);
            NodeList counterNodes = resetCounterElemnt.getElementsByTagName("counter");
            for (int index = 0; index < counterNodes.getLength(); index++) {
                Element counterElement = (Element) counterNodes.item(index);
                LabelCounter counter;
                if(counterElement.hasAttribute("id")){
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
                if(counterElement.hasAttribute("id")){
                    counter = LabelCounter.fromId(Integer.parseInt(counterElement.getAttribute("id")));
                } else {
                    counter = LabelCounter.valueOf(counterElement.getAttribute("name"));
                }
                Integer value = counterElement.hasAttribute("value") ? Integer.parseInt(counterElement.getAttribute("value")) : null;
                updateTask.addCounter(counter, value);
            }
            return updateTask;
        } else if (forceChannelScanNodes.getLength() > 0) {
            Element forceChannelScanElement = (Element) forceChannelScanNodes.item(0);
            boolean scanAllChannels = Boolean.parseBoolean(forceChannelScanElement.getAttribute("all-channels"));
            return new ForceChannelScanUpdateTask(taskId, address, priority, scanAllChannels);
        } else if (resetHardwareNodes.getLength() > 0) {
            return new RebootUpdateTask(taskId, address, priority);
        } else if (pingNodes.getLength() > 0) {
            PingUpdateTask updateTask = new PingUpdateTask(taskId, address, priority);
            Element pingTaskElement = (Element) pingNodes.item(0);
            // Searches only inside the outer element, so the outer one is not matched again; the
            // first nested "ping" element is handed to the ping serializer.
            NodeList pingNodeList = pingTaskElement.getElementsByTagName("ping");
            if(pingNodeList.getLength() > 0){
                Ping ping = pingXMLSerializer.parsePing((Element) pingNodeList.item(0));
                updateTask.setPing(ping);
            }
            return updateTask;
        } else if (unlockNodes.getLength() > 0) {
            Element unlockElement = (Element) unlockNodes.item(0);
            // A missing "puk" attribute reaches Puk.fromBase64 as an empty string; how that is
            // handled depends on Puk.
            Puk puk = Puk.fromBase64(unlockElement.getAttribute("puk"));
            return new UnlockLabelUpdateTask(taskId, address, priority, puk);
        } else {
            throw new SerializeException("Unknown/missing task content at task %s", taskId);
        }
    }

    /**
     * Restores what the writer stored: a full statistic only when both rssi and lqi are present,
     * otherwise a time-only one. For example, transmission-time="35" alone gives timeOnly(35).
     */
    private TransmissionStatistic parseTransmissionStatistic(Element taskElement) {
        NodeList transmissionStatisticNodes = taskElement.getElementsByTagName("transmission-statistic");
        if (transmissionStatisticNodes.getLength() > 0) {
            Element element = (Element) transmissionStatisticNodes.item(0);
            // The transmission time is required whenever the element exists; an absent attribute
            // makes parseInt throw.
            int transmissionTime = Integer.parseInt(element.getAttribute("transmission-time"));
            if (element.hasAttribute("rssi") && element.hasAttribute("lqi")) {
                int rssi = Integer.parseInt(element.getAttribute("rssi"));
                int lqi = Integer.parseInt(element.getAttribute("lqi"));
                return TransmissionStatistic.full(rssi, lqi, transmissionTime);
            } else {
                return TransmissionStatistic.timeOnly(transmissionTime);
            }
        }
        // No statistic element means no statistic, and the caller stores null on the task.
        return null;
    }

    /**
     * Gives callers a document from the same toolkit, for use with the updateTaskToXML overloads
     * that take a document.
     */
    public Document newDocument() {
        return xmlToolkit.newDocument();
    }

}
