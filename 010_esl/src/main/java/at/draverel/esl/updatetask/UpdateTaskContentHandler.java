/*
 * Builds a list of ExternalUpdateTask objects from SAX events for an update-tasks document. The
 * start of an update-task element only buffers its shared attributes in fields, because the
 * concrete task is created later by whichever task-type child element follows, using the buffered
 * id, address and priority. Later child elements such as sensor, config, key, counter and
 * transmission-statistic add detail to that current task. When update-task ends, the buffered
 * status, error, revision and timestamps are copied onto the task, it is appended to the inherited
 * result list, and every field is cleared for the next task.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.core.Page;
import at.draverel.esl.core.TransmissionStatistic;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.core.security.Puk;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;
import at.draverel.toolkit.xml.sax.AbstractSAXContentHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class UpdateTaskContentHandler extends AbstractSAXContentHandler<List<ExternalUpdateTask>> {

    private final XMLToolkit xmlToolkit;
    /**
     * Fields from status to priority hold the attributes of the open update-task element between
     * its start and end, since the task object does not exist yet when they are read.
     */
    private UpdateTaskStatus status;
    private UpdateError updateError;
    private int revision;
    private DateTime createdAtTime;
    private DateTime updatedAtTime;
    private UUID taskId;
    private Address address;
    private TaskPriority priority;
    /**
     * Task under construction for the open update-task; null until a task-type child element is
     * seen, and reset once the task has been added to the list.
     */
    private ExternalUpdateTask updateTask;

    /**
     * The toolkit is used only to parse the created-at and updated-at timestamps.
     */
    public UpdateTaskContentHandler() throws InitializationException {
        xmlToolkit = new XMLToolkit();
    }

    /**
     * Locator, document end, prefix mappings, whitespace, processing instructions and skipped
     * entities are ignored; only element starts and ends carry data.
     */
    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Each update-tasks element starts a fresh list, and endElement appends to it, so this
        // element must enclose the update-task elements.
        if (localName.equals("update-tasks")) {
            result = new ArrayList<ExternalUpdateTask>();
        } else if (localName.equals("update-task")) {
            // Status, revision, created-at, updated-at, id, address and priority are required; a
            // missing or malformed value throws an unchecked exception that aborts parsing.
            status = UpdateTaskStatus.valueOf(atts.getValue("status"));
            // error-code is optional: absent gives null, otherwise the integer code is looked up.
            updateError = ((atts.getValue("error-code") != null) ? UpdateError.valueOf(Integer
                    .parseInt(atts.getValue("error-code"))) : null);
            revision = Integer.parseInt(atts.getValue("revision"));
            createdAtTime = xmlToolkit.parseTime(atts.getValue("created-at"));
            updatedAtTime = xmlToolkit.parseTime(atts.getValue("updated-at"));
            taskId = UUID.fromString(atts.getValue("id"));
            address = Address.fromString(atts.getValue("address"));
            priority = TaskPriority.valueOf(atts.getValue("priority"));
        } else if (localName.equals("image")) {
            // data is optional and is passed on as null when absent.
            String encodedData = ((atts.getValue("data") != null) ? atts.getValue("data") : null);
            Page page = Page.fromString(atts.getValue("page"));
            // parseBoolean gives true only for "true" in any case; absent or other text gives
            // false.
            boolean preload = Boolean.parseBoolean(atts.getValue("preload"));
            try {
                // Uses the buffered values of the enclosing update-task, so task elements must be
                // nested inside it; a second task-type element in the same update-task replaces
                // the first.
                updateTask = new ImageUpdateTask(taskId, address, priority, encodedData, page, preload);
            } catch (SerializeException exc) {
                // Wrapped so the failure can leave through the SAX callback, which only declares
                // SAXException.
                throw new SAXException(exc);
            }
        } else if (localName.equals("firmware")) {
            String encodedData = ((atts.getValue("data") != null) ? atts.getValue("data") : null);
            updateTask = new FirmwareUpdateTask(taskId, address, priority, encodedData);
        } else if (localName.equals("aux-page")) {
            String encodedData = ((atts.getValue("data") != null) ? atts.getValue("data") : null);
            updateTask = new AuxPageUpdateTask(taskId, address, priority, encodedData);
        } else if (localName.equals("switch-page")) {
            Page page = Page.fromString(atts.getValue("page"));
            // A missing durationInMinutes gives 0.
            int duration = ((atts.getValue("durationInMinutes") != null) ? Integer.valueOf(atts.getValue("durationInMinutes")) : 0);
            updateTask = new SwitchPageUpdateTask(taskId, address, priority, page, duration);
        } else if (localName.equals("refresh-display")) {
            updateTask = new RefreshDisplayUpdateTask(taskId, address, priority);
        } else if (localName.equals("query-sensor")) {
            updateTask = new QuerySensorUpdateTask(taskId, address, priority);
        } else if (localName.equals("sensor")) {
            // A numeric id wins over the name: with id="3" the sensor comes from fromId(3) and
            // name is not read.
            LabelSensor sensor;
            String sensorId = atts.getValue("id");
            if (sensorId != null) {
                sensor = LabelSensor.fromId(Integer.parseInt(sensorId));
            } else {
                sensor = LabelSensor.valueOf(atts.getValue("name"));
            }
            Integer value = ((atts.getValue("value") != null) ? Integer.valueOf(Integer
                    .parseInt(atts.getValue("value"))) : null);
            // Sensor entries attach only to a query-sensor task; under any other task, or before
            // any task, the element is silently ignored.
            if (updateTask instanceof QuerySensorUpdateTask) {
                ((QuerySensorUpdateTask) updateTask).addSensor(sensor, value);
            }
        } else if (localName.equals("set-config")) {
            updateTask = new SetConfigUpdateTask(taskId, address, priority);
        } else if (localName.equals("get-config")) {
            updateTask = new GetConfigUpdateTask(taskId, address, priority);
        } else if (localName.equals("config")) {
            LabelConfig config;
            String configId = atts.getValue("id");
            if (configId != null) {
                config = LabelConfig.fromId(Integer.parseInt(configId));
            } else {
                config = LabelConfig.valueOf(atts.getValue("name"));
            }
            Integer value = ((atts.getValue("value") != null) ? Integer.valueOf(Integer
                    .parseInt(atts.getValue("value"))) : null);
            // Config entries go to get-config or set-config tasks and are ignored under any other
            // task.
            if (updateTask instanceof GetConfigUpdateTask) {
                ((GetConfigUpdateTask) updateTask).addConfig(config, value);
            } else if (updateTask instanceof SetConfigUpdateTask) {
                ((SetConfigUpdateTask) updateTask).addConfig(config, value);
            }
        } else if (localName.equals("program-keys")) {
            updateTask = new InitializeUpdateTask(taskId, address, priority);
        } else if (localName.equals("key")) {
            LabelKeys key;
            String keyId = atts.getValue("id");
            if (keyId != null) {
                key = LabelKeys.fromId(Integer.parseInt(keyId));
            } else {
                key = LabelKeys.valueOf(atts.getValue("name"));
            }
            // Key values stay as strings, unlike the integer values of sensors, configs and
            // counters.
            String value = ((atts.getValue("value") != null) ? atts.getValue("value") : null);
            if (updateTask instanceof InitializeUpdateTask) {
                ((InitializeUpdateTask) updateTask).addKey(key, value);
            }
        } else if (localName.equals("reset-all-counters")) {
            updateTask = new ResetAllCountersUpdateTask(taskId, address, priority);
        } else if (localName.equals("reset-counter")) {
            updateTask = new ResetCounterUpdateTask(taskId, address, priority);
        } else if (localName.equals("query-counter")) {
            updateTask = new QueryCounterUpdateTask(taskId, address, priority);
        } else if (localName.equals("counter")) {
            LabelCounter counter;
            String counterId = atts.getValue("id");
            if (counterId != null) {
                counter = LabelCounter.fromId(Integer.parseInt(counterId));
            } else {
                counter = LabelCounter.valueOf(atts.getValue("name"));
            }
            // A reset-counter task takes only the counter; a query-counter task also records the
            // optional value, which is not read for the reset case.
            if (updateTask instanceof ResetCounterUpdateTask) {
                ((ResetCounterUpdateTask) updateTask).addCounter(counter);
            } else if (updateTask instanceof QueryCounterUpdateTask) {
                Integer value = ((atts.getValue("value") != null) ? Integer.valueOf(Integer
                        .parseInt(atts.getValue("value"))) : null);
                ((QueryCounterUpdateTask) updateTask).addCounter(counter, value);
            }
        } else if (localName.equals("force-channel-scan")) {
            boolean scanAllChannels = Boolean.parseBoolean(atts.getValue("all-channels"));
            updateTask = new ForceChannelScanUpdateTask(taskId, address, priority, scanAllChannels);
        } else if (localName.equals("reboot")) {
            updateTask = new RebootUpdateTask(taskId, address, priority);
        } else if (localName.equals("ping")) {
            updateTask = new PingUpdateTask(taskId, address, priority);
        } else if (localName.equals("transmission-statistic") && (updateTask != null)) {
            int transmissionTime = Integer.parseInt(atts.getValue("transmission-time"));
            // The full statistic needs both rssi and lqi; with only one of them, e.g. rssi alone,
            // only the transmission time is kept.
            if ((atts.getValue("rssi") != null) && (atts.getValue("lqi") != null)) {
                int rssi = Integer.parseInt(atts.getValue("rssi"));
                int lqi = Integer.parseInt(atts.getValue("lqi"));
                updateTask.setTransmissionStatistic(TransmissionStatistic.full(rssi, lqi, transmissionTime));
            } else {
                updateTask.setTransmissionStatistic(TransmissionStatistic.timeOnly(transmissionTime));
            }
        } else if (localName.equals("unlock")) {
            Puk puk = Puk.fromBase64(atts.getValue("puk"));
            updateTask = new UnlockLabelUpdateTask(taskId, address, priority, puk);
        } else if (localName.equals("basic-led-flashing")) {
            int color = Integer.parseInt(atts.getValue("color"));
            int pattern = Integer.parseInt(atts.getValue("pattern"));
            int period = Integer.parseInt(atts.getValue("period"));
            // repeat="true" selects the repeat-count task; absent or any other text selects the
            // duration task, and both receive the same period.
            boolean repeat = Boolean.valueOf(atts.getValue("repeat"));
            updateTask = repeat ? new BasicLEDRepeatCountFlashingUpdateTask(taskId, address, priority, color, pattern, period)
                    : new BasicLEDDurationFlashingUpdateTask(taskId, address, priority, color, pattern, period);
        }
    }

    /**
     * Returns the fields to their idle state so elements after a finished task cannot attach to
     * it; revision -1 marks that no revision has been read.
     */
    private void clearValues() {
        status = null;
        updateError = null;
        revision = -1;
        createdAtTime = null;
        updatedAtTime = null;
        taskId = null;
        address = null;
        priority = null;

        updateTask = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // An update-task with no recognized task element is dropped; its buffered values are not
        // cleared here but are overwritten by the next update-task start.
        if (localName.equals("update-task") && (updateTask != null)) {
            updateTask.setStatus(status);
            updateTask.setUpdateError(updateError);
            updateTask.setRevision(revision);
            updateTask.setCreatedAtTime(createdAtTime);
            updateTask.setUpdatedAtTime(updatedAtTime);
            // Local time is the moment this document was parsed, separate from the created and
            // updated times it carries.
            updateTask.setLocalTime(DateTime.now());
            result.add(updateTask);
            clearValues();
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    @Override
    public void onStartDocument() {
    }

}
