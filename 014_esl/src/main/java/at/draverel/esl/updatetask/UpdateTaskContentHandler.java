/*
 * Builds a list of update tasks from a SAX event stream. An update-tasks element creates the
 * result list, and each update-task element's attributes are held in fields until a child element
 * naming the task kind creates the matching subclass. Further children such as sensor, config,
 * key, counter or transmission-statistic add detail to that current task. Closing update-task
 * copies the held status, error, revision and times onto the task, appends it and clears the
 * fields. Element order therefore matters: the kind element comes after update-task, and detail
 * elements come after the kind element.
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

public class UpdateTaskContentHandler extends AbstractSAXContentHandler<List<UpdateTask>> {
    /**
     * Used only to parse the created-at and updated-at timestamps.
     */
    private final XMLToolkit xmlToolkit;
    private final LabelTypeResolver labelTypeResolver;

    /**
     * Attributes of the update-task element being read, held until its end tag because the task
     * object is created later by a child element.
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
     * The task under construction; it is null before a kind element and again after each
     * update-task ends, which is how detail elements outside a task get skipped.
     */
    private UpdateTask updateTask;

    /**
     * Throws InitializationException when the XML toolkit cannot be created.
     */
    public UpdateTaskContentHandler(final LabelTypeResolver labelTypeResolver) throws InitializationException {
        this.labelTypeResolver = labelTypeResolver;
        xmlToolkit = new XMLToolkit();
    }

    @Override
    public void setDocumentLocator(final Locator locator) {
    }

    @Override
    public void onStartDocument() {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startPrefixMapping(final String prefix, final String uri) throws SAXException {
    }

    @Override
    public void endPrefixMapping(final String prefix) throws SAXException {
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes atts) throws SAXException {
        if (localName.equals("update-tasks")) {
            // Must come before any update-task ends, since endElement adds to this list.
            result = new ArrayList<UpdateTask>();
        } else if (localName.equals("update-task")) {
            // Status is given by enum constant name; a missing or unknown value makes valueOf
            // throw and aborts the parse.
            status = UpdateTaskStatus.valueOf(atts.getValue("status"));
            // error-code is optional and numeric, and its absence means no error.
            updateError = atts.getValue("error-code") != null ? UpdateError.valueOf(Integer.parseInt(atts.getValue("error-code"))) : null;
            // revision is required: a missing attribute makes parseInt throw
            // NumberFormatException.
            revision = Integer.parseInt(atts.getValue("revision"));
            createdAtTime = xmlToolkit.parseTime(atts.getValue("created-at"));
            updatedAtTime = xmlToolkit.parseTime(atts.getValue("updated-at"));

            taskId = UUID.fromString(atts.getValue("id"));
            address = Address.fromString(atts.getValue("address"));
            // Matches a constant name such as HIGH through the enum's built-in valueOf(String),
            // not the numeric code lookup.
            priority = TaskPriority.valueOf(atts.getValue("priority"));
        } else if (localName.equals("image")) {
            final String encodedData = atts.getValue("data") != null ? atts.getValue("data") : null;
            // Needs the address from the enclosing update-task, so image must follow that
            // element's attributes within the same task.
            final LabelType labelType = labelTypeResolver.getLabelType(address);
            final Page page = Page.fromString(atts.getValue("page"));
            // An absent preload attribute parses as false.
            final boolean preload = Boolean.parseBoolean(atts.getValue("preload"));

            try {
                updateTask = new ImageUpdateTask(taskId, address, priority, encodedData, labelType, page, preload);
            } catch (final SerializeException exc) {
                // Wraps the construction failure so the SAX parser stops with it.
                throw new SAXException(exc);
            }
        } else if (localName.equals("firmware")) {
            final String encodedData = atts.getValue("data") != null ? atts.getValue("data") : null;
            updateTask = new FirmwareUpdateTask(taskId, address, priority, encodedData);
        } else if (localName.equals("switch-page")) {
            final Page page = Page.fromString(atts.getValue("page"));
            updateTask = new SwitchPageUpdateTask(taskId, address, priority, page);
        } else if (localName.equals("refresh-display")) {
            updateTask = new RefreshDisplayUpdateTask(taskId, address, priority);
        } else if (localName.equals("query-sensor")) {
            updateTask = new QuerySensorUpdateTask(taskId, address, priority);
        } else if (localName.equals("sensor")) {
            final String sensorId = atts.getValue("id");
            final LabelSensor sensor;
            if (sensorId != null) {
                // A numeric id wins over name when both are present; name is read only when id is
                // absent.
                sensor = LabelSensor.fromId(Integer.parseInt(sensorId));
            } else {
                sensor = LabelSensor.valueOf(atts.getValue("name"));
            }
            // An omitted value stays null, meaning no reading is recorded.
            final Integer value = atts.getValue("value") != null ? Integer.parseInt(atts.getValue("value")) : null;
            // A sensor that appears while no query-sensor task is current is parsed but dropped.
            if (updateTask instanceof QuerySensorUpdateTask) {
                ((QuerySensorUpdateTask) updateTask).addSensor(sensor, value);
            }
        } else if (localName.equals("set-config")) {
            updateTask = new SetConfigUpdateTask(taskId, address, priority);
        } else if (localName.equals("get-config")) {
            updateTask = new GetConfigUpdateTask(taskId, address, priority);
        } else if (localName.equals("config")) {
            final String configId = atts.getValue("id");
            final LabelConfig config;
            if (configId != null) {
                config = LabelConfig.fromId(Integer.parseInt(configId));
            } else {
                config = LabelConfig.valueOf(atts.getValue("name"));
            }
            // value is optional here too; configs attach only to a current get-config or
            // set-config task and are otherwise ignored.
            final Integer value = atts.getValue("value") != null ? Integer.parseInt(atts.getValue("value")) : null;
            if (updateTask instanceof GetConfigUpdateTask) {
                ((GetConfigUpdateTask) updateTask).addConfig(config, value);
            } else if (updateTask instanceof SetConfigUpdateTask) {
                ((SetConfigUpdateTask) updateTask).addConfig(config, value);
            }
        } else if (localName.equals("program-keys")) {
            // program-keys maps to InitializeUpdateTask, which then collects the key elements.
            updateTask = new InitializeUpdateTask(taskId, address, priority);
        } else if (localName.equals("key")) {
            final String keyId = atts.getValue("id");
            final LabelKeys key;
            if (keyId != null) {
                key = LabelKeys.fromId(Integer.parseInt(keyId));
            } else {
                key = LabelKeys.valueOf(atts.getValue("name"));
            }
            // Key values stay strings, unlike sensor and config values.
            final String value = atts.getValue("value") != null ? atts.getValue("value") : null;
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
            final String counterId = atts.getValue("id");
            final LabelCounter counter;
            if (counterId != null) {
                counter = LabelCounter.fromId(Integer.parseInt(counterId));
            } else {
                counter = LabelCounter.valueOf(atts.getValue("name"));
            }
            if (updateTask instanceof ResetCounterUpdateTask) {
                ((ResetCounterUpdateTask) updateTask).addCounter(counter);
            } else if (updateTask instanceof QueryCounterUpdateTask) {
                // Only query-counter entries read a value; reset-counter entries carry just the
                // counter.
                final Integer value = atts.getValue("value") != null ? Integer.parseInt(atts.getValue("value")) : null;
                ((QueryCounterUpdateTask) updateTask).addCounter(counter, value);
            }
        } else if (localName.equals("force-channel-scan")) {
            // An absent all-channels attribute parses as false.
            final boolean scanAllChannels = Boolean.parseBoolean(atts.getValue("all-channels"));
            updateTask = new ForceChannelScanUpdateTask(taskId, address, priority, scanAllChannels);

        } else if (localName.equals("reboot")) {
            updateTask = new RebootUpdateTask(taskId, address, priority);
        } else if (localName.equals("ping")) {
            updateTask = new PingUpdateTask(taskId, address, priority);

        } else if (localName.equals("transmission-statistic") && updateTask != null) {
            // transmission-time is required, while rssi and lqi count only when both are present.
            // For example, rssi alone yields a time-only statistic.
            final int transmissionTime = Integer.parseInt(atts.getValue("transmission-time"));
            if (atts.getValue("rssi") != null && atts.getValue("lqi") != null) {
                final int rssi = Integer.parseInt(atts.getValue("rssi"));
                final int lqi = Integer.parseInt(atts.getValue("lqi"));
                updateTask.setTransmissionStatistic(TransmissionStatistic.full(rssi, lqi, transmissionTime));
            } else {
                updateTask.setTransmissionStatistic(TransmissionStatistic.timeOnly(transmissionTime));
            }

        } else if (localName.equals("unlock")) {
            // The PUK arrives Base64-encoded in the puk attribute.
            final Puk puk = Puk.fromBase64(atts.getValue("puk"));
            updateTask = new UnlockLabelUpdateTask(taskId, address, priority, puk);
        }
    }

    private void clearValues() {
        status = null;
        updateError = null;
        // -1 marks that no revision has been read.
        revision = -1;
        createdAtTime = null;
        updatedAtTime = null;

        taskId = null;
        address = null;
        priority = null;

        updateTask = null;
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        // An update-task whose child names no known kind leaves updateTask null and is not added;
        // its held fields are overwritten by the next update-task.
        if (localName.equals("update-task") && updateTask != null) {

            // These setters bypass changeStatus, so the stored revision and times are kept instead
            // of being bumped.
            updateTask.setStatus(status);
            updateTask.setUpdateError(updateError);
            updateTask.setRevision(revision);
            updateTask.setCreatedAtTime(createdAtTime);
            updateTask.setUpdatedAtTime(updatedAtTime);
            // localTime records when this process loaded the task, not a stored value.
            updateTask.setLocalTime(DateTime.now());
            result.add(updateTask);
            // Resets the fields so detail elements after this point cannot attach to the finished
            // task.
            clearValues();
        }
    }

    @Override
    public void ignorableWhitespace(final char[] ch, final int start, final int length) throws SAXException {
    }

    @Override
    public void processingInstruction(final String target, final String data) throws SAXException {
    }

    @Override
    public void skippedEntity(final String name) throws SAXException {
    }

}
