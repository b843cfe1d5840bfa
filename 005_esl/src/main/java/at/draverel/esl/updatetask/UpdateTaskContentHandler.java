/*
 * Turns a SAX stream of update-task XML into a list of ExternalUpdateTask objects. An
 * "update-tasks" element starts a new result list, and each "update-task" element's common
 * attributes are held in fields. A nested element of a known kind then builds the concrete task
 * from those held values, and child entry elements add sensors, configs, keys or counters to it.
 * When "update-task" closes, the held status, error, revision and times are copied onto the task,
 * the task is appended, and the fields are cleared. Order matters: "update-tasks" must open before
 * any task closes, and entries must follow their task-kind element.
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

  /**
   * Used only to parse the created-at and updated-at timestamps.
   */
  private final XMLToolkit xmlToolkit;
  /**
   * These fields hold the current update-task's attributes from its start tag until its end tag,
   * where they are copied onto the built task.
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
   * The task under construction; null until a task-kind element arrives, and entry elements check
   * its type before adding to it.
   */
  private ExternalUpdateTask updateTask;

  /**
   * Fails with InitializationException when the XML toolkit cannot be created, so no handler
   * exists without one.
   */
  public UpdateTaskContentHandler() throws InitializationException {
    this.xmlToolkit = new XMLToolkit();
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

  /**
   * Dispatches on localName alone, so namespaces and prefixes play no part; an unrecognized
   * element name has no effect.
   */
  @Override
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    if(localName.equals("update-tasks")) {
      result = new ArrayList<>();
    } else if(localName.equals("update-task")) {
      // status, revision, id and priority are required, because enum valueOf, Integer.parseInt and
      // UUID.fromString throw unchecked exceptions on a missing or malformed value, which ends the
      // parse.
      this.status = UpdateTaskStatus.valueOf(atts.getValue("status"));
      // error-code is optional: if absent, updateError stays null; otherwise the number, for
      // example "3", is mapped through UpdateError.valueOf(3).
      this.updateError = atts.getValue("error-code") != null ? UpdateError.valueOf(Integer.parseInt(atts.getValue("error-code"))) : null;
      this.revision = Integer.parseInt(atts.getValue("revision"));
      this.createdAtTime = xmlToolkit.parseTime(atts.getValue("created-at"));
      this.updatedAtTime = xmlToolkit.parseTime(atts.getValue("updated-at"));
      this.taskId = UUID.fromString(atts.getValue("id"));
      this.address = Address.fromString(atts.getValue("address"));
      this.priority = TaskPriority.valueOf(atts.getValue("priority"));
    } else if(localName.equals("image")) {
      // A missing data attribute leaves encodedData null, which is passed on to the task
      // unchanged.
      String encodedData = atts.getValue("data") != null ? atts.getValue("data") : null;
      Page page = Page.fromString(atts.getValue("page"));
      boolean preload = Boolean.parseBoolean(atts.getValue("preload"));
      try {
        this.updateTask = new ImageUpdateTask(taskId, address, priority, encodedData, page, preload);
      } catch(SerializeException exc) {
        // Wrapped because startElement may only throw SAXException.
        throw new SAXException(exc);
      }
    } else if(localName.equals("animation")) {
      String metaData = atts.getValue("meta-data") != null ? atts.getValue("meta-data") : null;
      String data = atts.getValue("data") != null ? atts.getValue("data") : null;
      Page page = Page.fromString(atts.getValue("page"));
      boolean preload = Boolean.parseBoolean(atts.getValue("preload"));
      // The meta-data and data attributes are decoded into the animation's image data before the
      // task is built, so a decoding failure happens here.
      List<AnimationImageData> animationImageData = AnimationUpdateTask.parseAnimationImageDataFromData(metaData, data);
      this.updateTask = new AnimationUpdateTask(taskId, address, priority, page, preload, animationImageData);
    } else if(localName.equals("firmware")) {
      String encodedData = atts.getValue("data") != null ? atts.getValue("data") : null;
      this.updateTask = new FirmwareUpdateTask(taskId, address, priority, encodedData);
    } else if(localName.equals("aux-page")) {
      String encodedData = atts.getValue("data") != null ? atts.getValue("data") : null;
      this.updateTask = new AuxPageUpdateTask(taskId, address, priority, encodedData);
    } else if(localName.equals("switch-page")) {
      Page page = Page.fromString(atts.getValue("page"));
      // Defaults to 0 when absent; durationInMinutes="15" gives 15.
      int duration = atts.getValue("durationInMinutes") != null ? Integer.valueOf(atts.getValue("durationInMinutes")) : 0;
      this.updateTask = new SwitchPageUpdateTask(taskId, address, priority, page, duration);
    } else if(localName.equals("refresh-display")) {
      // Defaults to false when absent, and Boolean.valueOf also gives false for any text other
      // than "true" in any case.
      boolean extended = atts.getValue("extended") != null ? Boolean.valueOf(atts.getValue("extended")) : false;
      this.updateTask = new RefreshDisplayUpdateTask(taskId, address, priority, extended);
    } else if(localName.equals("query-sensor")) {
      this.updateTask = new QuerySensorUpdateTask(taskId, address, priority);
    } else if(localName.equals("sensor")) {
      String sensorId = atts.getValue("id");
      LabelSensor sensor;
      // A numeric id takes precedence over a name when both are given.
      if(sensorId != null) {
        sensor = LabelSensor.fromId(Integer.parseInt(sensorId));
      } else {
        sensor = LabelSensor.valueOf(atts.getValue("name"));
      }
      Integer value = atts.getValue("value") != null ? Integer.parseInt(atts.getValue("value")) : null;
      // Sensor entries count only under a query-sensor task; anywhere else they are read and then
      // dropped.
      if(updateTask instanceof QuerySensorUpdateTask) {
        ((QuerySensorUpdateTask) updateTask).addSensor(sensor, value);
      }
    } else if(localName.equals("set-config")) {
      updateTask = new SetConfigUpdateTask(taskId, address, priority);
    } else if(localName.equals("get-config")) {
      updateTask = new GetConfigUpdateTask(taskId, address, priority);
    } else if(localName.equals("config")) {
      String configId = atts.getValue("id");
      LabelConfig config;
      if(configId != null) {
        config = LabelConfig.fromId(Integer.parseInt(configId));
      } else {
        config = LabelConfig.valueOf(atts.getValue("name"));
      }
      Integer value = atts.getValue("value") != null ? Integer.parseInt(atts.getValue("value")) : null;

      // The same config element serves both get-config and set-config tasks and is ignored under
      // any other task.
      if(updateTask instanceof GetConfigUpdateTask) {
        ((GetConfigUpdateTask) updateTask).addConfig(config, value);
      } else if(updateTask instanceof SetConfigUpdateTask) {
        ((SetConfigUpdateTask) updateTask).addConfig(config, value);
      }
    } else if(localName.equals("program-keys")) {
      updateTask = new InitializeUpdateTask(taskId, address, priority);
    } else if(localName.equals("key")) {
      String keyId = atts.getValue("id");
      LabelKeys key;
      if(keyId != null) {
        key = LabelKeys.fromId(Integer.parseInt(keyId));
      } else {
        key = LabelKeys.valueOf(atts.getValue("name"));
      }
      // Key values stay strings, unlike the integer values of the other entry kinds.
      String value = atts.getValue("value") != null ? atts.getValue("value") : null;
      if(updateTask instanceof InitializeUpdateTask) {
        ((InitializeUpdateTask) updateTask).addKey(key, value);
      }
    } else if(localName.equals("reset-all-counters")) {
      updateTask = new ResetAllCountersUpdateTask(taskId, address, priority);
    } else if(localName.equals("reset-counter")) {
      updateTask = new ResetCounterUpdateTask(taskId, address, priority);
    } else if(localName.equals("query-counter")) {
      updateTask = new QueryCounterUpdateTask(taskId, address, priority);
    } else if(localName.equals("counter")) {
      String counterId = atts.getValue("id");
      LabelCounter counter;
      if(counterId != null) {
        counter = LabelCounter.fromId(Integer.parseInt(counterId));
      } else {
        counter = LabelCounter.valueOf(atts.getValue("name"));
      }
      // Reset entries carry only the counter; a value is read only for query-counter.
      if(updateTask instanceof ResetCounterUpdateTask) {
        ((ResetCounterUpdateTask) updateTask).addCounter(counter);
      } else if(updateTask instanceof QueryCounterUpdateTask) {
        Integer value = atts.getValue("value") != null ? Integer.parseInt(atts.getValue("value")) : null;
        ((QueryCounterUpdateTask) updateTask).addCounter(counter, value);
      }
    } else if(localName.equals("force-channel-scan")) {
      // Absent or non-"true" all-channels means false.
      boolean scanAllChannels = Boolean.parseBoolean(atts.getValue("all-channels"));
      updateTask = new ForceChannelScanUpdateTask(taskId, address, priority, scanAllChannels);
    } else if(localName.equals("reboot")) {
      updateTask = new RebootUpdateTask(taskId, address, priority);
    } else if(localName.equals("ping")) {
      updateTask = new PingUpdateTask(taskId, address, priority);
    } else if(localName.equals("transmission-statistic") && updateTask != null) {
      int transmissionTime = Integer.parseInt(atts.getValue("transmission-time"));
      // A full statistic needs both rssi and lqi; if either is missing, only the transmission time
      // is kept, and transmission-time itself is required.
      if(atts.getValue("rssi") != null && atts.getValue("lqi") != null) {
        int rssi = Integer.parseInt(atts.getValue("rssi"));
        int lqi = Integer.parseInt(atts.getValue("lqi"));
        updateTask.setTransmissionStatistic(TransmissionStatistic.full(rssi, lqi, transmissionTime));
      } else {
        updateTask.setTransmissionStatistic(TransmissionStatistic.timeOnly(transmissionTime));
      }
    } else if(localName.equals("unlock")) {
      Puk puk = Puk.fromBase64(atts.getValue("puk"));
      updateTask = new UnlockLabelUpdateTask(taskId, address, priority, puk);
    } else if(localName.equals("basic-led-flashing")) {
      int color = Integer.parseInt(atts.getValue("color"));
      int pattern = Integer.parseInt(atts.getValue("pattern"));
      int period = Integer.parseInt(atts.getValue("period"));
      // repeat="true" selects the repeat-count task; absent or any other value selects the
      // duration task, with the same color, pattern and period.
      boolean repeat = Boolean.valueOf(atts.getValue("repeat"));

      updateTask = repeat ?
          new BasicLEDRepeatCountFlashingUpdateTask(taskId, address, priority, color, pattern, period) :
          new BasicLEDDurationFlashingUpdateTask(taskId, address, priority, color, pattern, period);
    }
  }

  /**
   * Resets per-task state so the next update-task starts fresh; -1 marks a revision that has not
   * been read.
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
    // An update-task with no recognized kind element is neither added nor cleared here; the next
    // update-task start overwrites its held attributes.
    if(localName.equals("update-task") && updateTask != null) {
      updateTask.setStatus(status);
      updateTask.setUpdateError(updateError);
      updateTask.setRevision(revision);
      updateTask.setCreatedAtTime(createdAtTime);
      updateTask.setUpdatedAtTime(updatedAtTime);
      // Stamped with this machine's clock when the task closes, unlike the created and updated
      // times, which come from the XML.
      updateTask.setLocalTime(DateTime.now());
      // Requires an earlier "update-tasks" element, since the result list is created only there.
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
