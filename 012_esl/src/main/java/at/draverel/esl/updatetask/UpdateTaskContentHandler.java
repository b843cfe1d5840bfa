/*
 * Builds a list of ExternalUpdateTask objects from a SAX stream of update-task XML. An
 * update-tasks element creates the result list. Each update-task element stores its common
 * attributes in fields, a child element then picks and builds the concrete task, and nested
 * sensor, config, key and counter elements add entries to that task. The closing update-task tag
 * copies the stored attributes onto the task and appends it. Because this state lives in fields
 * shared across callbacks, element order matters: update-task attributes must come before the
 * child that builds the task, and entry elements must follow that child.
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

/**
 * The result field filled here is inherited from AbstractSAXContentHandler.
 */
public class UpdateTaskContentHandler extends AbstractSAXContentHandler<List<ExternalUpdateTask>> {

    /**
     * Turns the created-at and updated-at attribute strings into DateTime values.
     */
    private final XMLToolkit xmlToolkit = new XMLToolkit();

    // values common to every update task
    private UpdateTaskStatus status;
    /**
     * Null when the update-task element has no error-code attribute.
     */
    private UpdateError updateError;
    /**
     * Set to -1 by clearValues between tasks.
     */
    private int revision;
    private DateTime createdAtTime;
    private DateTime updatedAtTime;
    private UUID taskId;
    private Address address;
    private TaskPriority priority;
    /**
     * The task built by the current update-task's child element. Entry elements add to it, and
     * transmission-statistic waits until it is non-null.
     */
    private ExternalUpdateTask updateTask;

    public UpdateTaskContentHandler() throws InitializationException {
        super();
    }

    /**
     * The empty callbacks in this class ignore SAX events that carry nothing this format needs.
     */
    @Override
    public void onStartDocument() {
    }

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
        if (localName.equals("update-tasks")) {
            // endElement adds tasks to this list, so update-task elements are expected inside
            // update-tasks.
            result = new ArrayList<>();
        } else if (localName.equals("update-task")) {
            // status, revision, id and priority are required: a missing one reaches valueOf,
            // parseInt or fromString as null, and that call throws.
            status = UpdateTaskStatus.valueOf(atts.getValue("status"));
            // error-code is a decimal number mapped through UpdateError.valueOf(int); for example
            // "7" becomes parseInt 7, then valueOf(7). An absent attribute leaves updateError
            // null.
            updateError = atts.getValue("error-code") != null ? UpdateError.valueOf(Integer.parseInt(atts.getValue("error-code"))) : null;
            revision = Integer.parseInt(atts.getValue("revision"));
            createdAtTime = xmlToolkit.parseTime(atts.getValue("created-at"));
            updatedAtTime = xmlToolkit.parseTime(atts.getValue("updated-at"));
            taskId = UUID.fromString(atts.getValue("id"));
            address = Address.fromString(atts.getValue("address"));
            priority = TaskPriority.valueOf(atts.getValue("priority"));
        } else if (localName.equals("image")) {
            String data;
            Page page;
            boolean preload;

            data = atts.getValue("data") != null ? atts.getValue("data") : null;
            page = Page.fromString(atts.getValue("page"));
            // A missing preload attribute gives false, because Boolean.parseBoolean(null) returns
            // false.
            preload = Boolean.parseBoolean(atts.getValue("preload"));

            try {
                updateTask = new ImageUpdateTask(taskId, address, priority, data, page, preload);
            } catch (SerializeException exc) {
                throw new SAXException(exc);
            }
        } else if (localName.equals("firmware")) {
            String data;

            data = atts.getValue("data") != null ? atts.getValue("data") : null;

            updateTask = new FirmwareUpdateTask(taskId, address, priority, data);
        } else if (localName.equals("aux-page")) {
            String data;
            data = atts.getValue("data") != null ? atts.getValue("data") : null;

            updateTask = new AuxPageUpdateTask(taskId, address, priority, data);
        } else if (localName.equals("switch-page")) {
            Page page;

            page = Page.fromString(atts.getValue("page"));

            updateTask = new SwitchPageUpdateTask(taskId, address, priority, page);
        } else if (localName.equals("refresh-display")) {
            updateTask = new RefreshDisplayUpdateTask(taskId, address, priority);
        } else if (localName.equals("query-sensor")) {
            updateTask = new QuerySensorUpdateTask(taskId, address, priority);
        } else if (localName.equals("sensor")) {
            LabelSensor sensor;

            // Sensor, config, key and counter entries are named by numeric id when the id
            // attribute is present, going through fromId, and by enum constant name through
            // valueOf otherwise.
            String sensorId = atts.getValue("id");
            if (sensorId != null) {
                sensor = LabelSensor.fromId(Integer.parseInt(sensorId));
            } else {
                sensor = LabelSensor.valueOf(atts.getValue("name"));
            }

            Integer value = atts.getValue("value") != null ? Integer.valueOf(Integer.parseInt(atts.getValue("value"))) : null;

            // A sensor that does not follow a query-sensor element is parsed but dropped.
            if (updateTask instanceof QuerySensorUpdateTask) {
                ((QuerySensorUpdateTask)updateTask).addSensor(sensor, value);
            }
        } else if (localName.equals("set-config")) {
            // set-config and get-config tasks start empty, and the config elements that follow
            // fill them.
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

            Integer value = atts.getValue("value") != null ? Integer.valueOf(Integer.parseInt(atts.getValue("value"))) : null;

            // A config entry joins either kind of config task. A missing value attribute is stored
            // as null.
            if (updateTask instanceof GetConfigUpdateTask) {
                ((GetConfigUpdateTask)updateTask).addConfig(config, value);
            } else if (updateTask instanceof SetConfigUpdateTask) {
                ((SetConfigUpdateTask)updateTask).addConfig(config, value);
            }
        } else if (localName.equals("program-keys")) {
            // The keys for this task come from the key elements that follow it.
            updateTask = new InitializeUpdateTask(taskId, address, priority);
        } else if (localName.equals("key")) {
            LabelKeys key;

            String keyId = atts.getValue("id");
            if (keyId != null) {
                key = LabelKeys.fromId(Integer.parseInt(keyId));
            } else {
                key = LabelKeys.valueOf(atts.getValue("name"));
            }

            // Key values stay strings, unlike the integer values of sensors, configs and counters.
            String value = atts.getValue("value") != null ? atts.getValue("value") : null;

            if (updateTask instanceof InitializeUpdateTask) {
                ((InitializeUpdateTask)updateTask).addKey(key, value);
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

            // Reset entries take no value; only query-counter entries read the value attribute.
            if (updateTask instanceof ResetCounterUpdateTask) {
                ((ResetCounterUpdateTask)updateTask).addCounter(counter);
            } else if (updateTask instanceof QueryCounterUpdateTask) {
                Integer value = atts.getValue("value") != null ? Integer.valueOf(Integer.parseInt(atts.getValue("value"))) : null;
                ((QueryCounterUpdateTask)updateTask).addCounter(counter, value);
            }
        } else if (localName.equals("force-channel-scan")) {
            boolean scanAllChannels;

            // A missing all-channels attribute gives false.
            scanAllChannels = Boolean.parseBoolean(atts.getValue("all-channels"));

            updateTask = new ForceChannelScanUpdateTask(taskId, address, priority, scanAllChannels);
        } else if (localName.equals("reboot")) {
            updateTask = new RebootUpdateTask(taskId, address, priority);
        } else if (localName.equals("ping")) {
            updateTask = new PingUpdateTask(taskId, address, priority);
        } else if (localName.equals("transmission-statistic") && updateTask != null) {
            // transmission-time is required. rssi and lqi are recorded only when both are present;
            // otherwise only the time is recorded.
            int transmissionTime = Integer.parseInt(atts.getValue("transmission-time"));
            if (atts.getValue("rssi") != null && atts.getValue("lqi") != null) {
                int rssi = Integer.parseInt(atts.getValue("rssi"));
                int lqi = Integer.parseInt(atts.getValue("lqi"));
                updateTask.setTransmissionStatistic(TransmissionStatistic.full(rssi, lqi, transmissionTime));
            } else {
                updateTask.setTransmissionStatistic(TransmissionStatistic.timeOnly(transmissionTime));
            }
        } else if (localName.equals("unlock")) {
            final Puk puk = Puk.fromBase64(atts.getValue("puk"));
            updateTask = new UnlockLabelUpdateTask(taskId, address, priority, puk);
        }
    }

    /**
     * Resets per-task state after a task is stored, so that entry elements of the next update-task
     * cannot attach to the previous task; -1 marks a revision not yet read.
     */
    private void clearValues() {
        this.status = null;
        this.updateError = null;
        this.revision = -1;
        this.createdAtTime = null;
        this.updatedAtTime = null;
        this.taskId = null;
        this.address = null;
        this.priority = null;
        this.updateTask = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("update-task")) {
            // Only a task that a recognised child built is stored. Without one, nothing is added
            // and the fields wait for the next update-task to overwrite them.
            if (updateTask != null) {
                updateTask.setStatus(status);
                updateTask.setUpdateError(updateError);
                updateTask.setRevision(revision);
                updateTask.setCreatedAtTime(createdAtTime);
                updateTask.setUpdatedAtTime(updatedAtTime);
                // Stamped with the moment of parsing, separate from the updated-at attribute.
                updateTask.setLocalTime(DateTime.now());
                result.add(updateTask);
                clearValues();
            }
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

}
