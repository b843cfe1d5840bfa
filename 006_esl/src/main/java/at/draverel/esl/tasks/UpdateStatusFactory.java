/*
 * Creates Update records and rebuilds executable tasks from stored ones. createUpdate and
 * createError wrap a task in a new Update with a fresh random id, and createRetry derives a retry
 * from an existing update with one retry fewer. createResend rebuilds the task through createTask
 * and records an ErrorTask instead when the type cannot be rebuilt. createTask switches on the
 * stored task type and decodes that type's data string back into constructor arguments.
 * Transactions are cast to TransactionRecord, so any other implementation throws
 * ClassCastException.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.auxpage.RawAuxPageSource;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.UpdateCreationException;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.core.security.Puk;
import at.draverel.esl.firmware.FileFirmwareSource;
import at.draverel.esl.firmware.FirmwareSource;
import at.draverel.esl.firmware.MemoryFirmwareSource;
import at.draverel.esl.flashing.BasicLED;
import at.draverel.esl.flashing.LEDColor;
import at.draverel.esl.flashing.LEDPattern;
import at.draverel.esl.persistence.record.TransactionRecord;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.update.Update;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.LabelKeys;
import at.draverel.esl.updatetask.LabelSensor;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class UpdateStatusFactory {

    static ESLLogger logger = ESLLogger.getLogger(UpdateStatusFactory.class);

    public Update createRetry(Update referencedUpdate) throws SerializeException {
        UUID taskId = createTaskId();
        // The retry count is clamped at zero, so an update with 0 or 1 retries left produces a
        // retry with 0.
        int retriesLeft = Math.max(0, referencedUpdate.getRetriesLeft() - 1);
        // The stored task record is reused as it is, and the retry is scheduled after the
        // configured transmission retry delay.
        return Update.createRetry(referencedUpdate.getTaskRecord(), taskId, retriesLeft, Config.getTransmissionRetryDelaySeconds());
    }

    public Update createResend(TaskTransaction transaction, Update referencedUpdate) throws SerializeException {
        try {
            ExecutableTask task = createTask(referencedUpdate);
            return createUpdate(transaction, task);
        } catch (UpdateCreationException exc) {
            LabelId labelId = referencedUpdate.getLabelId();
            TaskPriority priority = referencedUpdate.getPriority();
            long externalId = referencedUpdate.getExternalId();

            ErrorTask task = new ErrorTask(labelId, priority, externalId, exc.getUpdateError());
            return createError(transaction, task);
        }
    }

    public Update createUpdate(TaskTransaction transaction, ExecutableTask task) throws SerializeException {
        TransactionRecord transactionRecord = (TransactionRecord) transaction;
        UUID taskId = createTaskId();
        // A new update starts with the configured number of transmission retries.
        return Update.createDelayed(transactionRecord, task, taskId, Config.getTransmissionRetriesCount());
    }

    public Update createError(TaskTransaction transaction, ErrorTask task) throws SerializeException {
        TransactionRecord transactionRecord = (TransactionRecord) transaction;
        UUID taskId = createTaskId();
        return Update.createError(transactionRecord, task, taskId, task.getUpdateError());
    }

    private UUID createTaskId() {
        return UUID.randomUUID();
    }

    public ExecutableTask createTask(Update update) throws SerializeException, UpdateCreationException {
        LabelId labelId = update.getLabelId();
        TaskType taskType = update.getTaskType();
        TaskPriority priority = update.getPriority();
        long externalId = update.getExternalId();

        // Every rebuilt task passes false for replaceWaitingTasks, and the first branch whose type
        // matches is the one taken.
        if (taskType == TaskType.REGISTER_LABEL) {
            String data = update.getData();
            Pin pin = RegisterLabelTask.parsePinFromData(data);
            Set<String> tags = RegisterLabelTask.parseTagsFromData(data);
            // The PIN and tags are read from the "pin:tags" string that RegisterLabelTask.getData
            // wrote.
            return new RegisterLabelTask(labelId, pin, tags, externalId, false);
        } else if (taskType == TaskType.UNREGISTER_LABEL) {
            return new UnregisterLabelTask(labelId, externalId, false);
        } else if (taskType == TaskType.UNLOCK_LABEL) {
            String data = update.getData();
            Puk puk = UnlockLabelTask.parsePukFromData(data);
            return new UnlockLabelTask(labelId, puk, priority, externalId, false);
        } else if (taskType == TaskType.IMAGE || taskType == TaskType.PRELOAD_IMAGE) {
            BufferedImage image = update.getImage();
            Page page = update.getPage();
            boolean preload = taskType == TaskType.PRELOAD_IMAGE;
            return new BinaryImageTask(labelId, priority, externalId, false, image, page, preload);
        } else if (taskType == TaskType.SWITCH_PAGE) {
            Page page = update.getPage();
            // The duration is stored as a decimal string, so "30" gives 30 and missing data gives
            // 0. Non-numeric data throws NumberFormatException.
            int duration = update.getData() != null ? Integer.valueOf(update.getData()) : 0;
            return new SwitchPageTask(labelId, priority, externalId, null, false, page, duration, null);
        } else if (taskType == TaskType.REFRESH_DISPLAY) {
            return new RefreshDisplayTask(labelId, priority, externalId, false);
        } else if (taskType == TaskType.RESET_ALL_COUNTERS) {
            return new ResetAllCountersTask(labelId, priority, externalId, false);
        } else if (taskType == TaskType.PING) {
            return new PingTask(labelId, priority, externalId, false);
        } else if (taskType == TaskType.FIRMWARE) {
            return new FirmwareTask(labelId, priority, externalId, false, firmwareDataToFirmwareSource(update.getTaskRecord().getData()));
        } else if (taskType == TaskType.REBOOT) {
            return new RebootTask(labelId, priority, externalId, false);
        } else if (taskType == TaskType.QUERY_COUNTER) {
            // The data is a semicolon-separated list of numeric counter ids, so "1;3" gives
            // counters 1 and 3. Collections2.transform returns a lazy view, so ids are converted,
            // and bad ones throw, only when the collection is iterated.
            return new QueryCounterTask(labelId, priority, externalId, false, Collections2.transform(Lists.newArrayList(update.getData().split(";")), new Function<String, LabelCounter>() {
                @Override
                public LabelCounter apply(final String data) {
                    return LabelCounter.fromId(Integer.valueOf(data));
                }
            }));
        } else if (taskType == TaskType.RESET_COUNTER) {
            return new ResetCounterTask(labelId, priority, externalId, false, Collections2.transform(Lists.newArrayList(update.getData().split(";")), new Function<String, LabelCounter>() {
                @Override
                public LabelCounter apply(final String data) {
                    return LabelCounter.fromId(Integer.valueOf(data));
                }
            }));
        } else if (taskType == TaskType.RESET_ALL_COUNTERS) {
            return new ResetAllCountersTask(labelId, priority, externalId, false);
        } else if (taskType == TaskType.QUERY_SENSOR) {
            return new QuerySensorTask(labelId, priority, externalId, false, Collections2.transform(Lists.newArrayList(update.getData().split(";")), new Function<String, LabelSensor>() {
                @Override
                public LabelSensor apply(final String data) {
                    return LabelSensor.fromId(Integer.valueOf(data));
                }
            }));
        } else if (taskType == TaskType.GET_CONFIG) {
            return new GetConfigTask(labelId, priority, externalId, false, Collections2.transform(Lists.newArrayList(update.getData().split(";")), new Function<String, LabelConfig>() {
                @Override
                public LabelConfig apply(final String data) {
                    return LabelConfig.fromId(Integer.valueOf(data));
                }
            }));
        } else if (taskType == TaskType.SET_CONFIG) {
            Map<LabelConfig, Integer> config = new HashMap<LabelConfig, Integer>();
            // SET_CONFIG data has the form "id=value;id=value", so "2=10;5=0" maps config 2 to 10
            // and config 5 to 0. Entries without exactly one "=" are skipped, and a repeated id
            // keeps its last value.
            final String[] split = update.getData().split(";");
            for (String data : split) {
                final String[] configSplit = data.split("=");
                if (configSplit.length == 2) {
                    config.put(LabelConfig.fromId(Integer.valueOf(configSplit[0])), Integer.valueOf(configSplit[1]));
                }
            }
            return new SetConfigTask(labelId, priority, externalId, false, config);
        } else if (taskType == TaskType.REBOOT) {
            return new RebootTask(labelId, priority, externalId, false);
        } else if (taskType == TaskType.FORCE_CHANNEL_SCAN) {
            boolean scanAllChannels = true;
            // With no data all channels are scanned. Boolean.valueOf is true only for "true" in
            // any letter case; every other string gives false.
            if (update.hasData()) {
                scanAllChannels = Boolean.valueOf(update.getData());
            }

            return new ForceChannelScanTask(labelId, priority, externalId, false, scanAllChannels);
        } else if (taskType == TaskType.PROGRAM_KEYS) {
            String data = update.getData();
            // PROGRAM_KEYS data has the form "id|value;id|value", so "1|x;2|y" maps key id 1 to
            // "x". Guava throws IllegalArgumentException for an entry without "|" or a repeated
            // id.
            Map<String, String> split = Splitter.on(";").withKeyValueSeparator("|").split(data);

            Map<LabelKeys, String> keys = new HashMap<>();
            for (Map.Entry<String, String> entry : split.entrySet()) {
                keys.put(LabelKeys.fromId(Integer.valueOf(entry.getKey())), entry.getValue());
            }

            return new InitializeTask(labelId, priority, externalId, false, keys);
        } else if (taskType == TaskType.FLASHING) {
            String data = update.getData();
            // FLASHING data has the form "key=value;..." and its "type" key selects the LED kind.
            // A missing or unrecognized type leaves this branch without returning and reaches the
            // unsupported-task error.
            Map<String, String> split = Splitter.on(";").withKeyValueSeparator("=").split(data);

            String typeIdentifier = split.get("type");
            if (typeIdentifier == null) {
                // fallthrough
            } else if (typeIdentifier.equals(BasicLED.class.getSimpleName())) {
                // All four fields must be present and numeric; a missing key gives
                // Integer.valueOf(null), which throws NumberFormatException.
                int color = Integer.valueOf(split.get("color"));
                int pattern = Integer.valueOf(split.get("pattern"));
                int duration = Integer.valueOf(split.get("durationInMinutes"));
                int count = Integer.valueOf(split.get("repeatCount"));

                BasicLED led = new BasicLED(LEDColor.fromValue(color), LEDPattern.fromValue(pattern), duration, count);
                return new FlashingTask(labelId, priority, externalId, false, led);
            }
        } else if (taskType == TaskType.AUX_PAGE) {
            String data = update.getData();
            // AUX_PAGE data is two whitespace-separated hex fields: a one-byte revision, then the
            // page bytes. For example, "0A 01FF" gives revision 0x0A and two data bytes.
            String[] split = StringUtils.split(data);

            if (split == null || split.length != 2) {
                throw new SerializeException("Could not create aux page task: Invalid data");
            }

            // parseHexBinary throws IllegalArgumentException for odd-length or non-hex input, and
            // that is not turned into a SerializeException.
            byte[] revisionArray = DatatypeConverter.parseHexBinary(split[0]);
            if (revisionArray.length != 1) {
                throw new SerializeException("Could not create aux page task: Invalid revision");
            }
            byte revision = revisionArray[0];

            byte[] auxData = DatatypeConverter.parseHexBinary(split[1]);

            RawAuxPageSource auxPageSource = new RawAuxPageSource(revision, auxData);

            return new AuxPageTask(labelId, priority, externalId, false, auxPageSource);
        } else if (taskType == TaskType.NDEF_MESSAGE) {
            String ndefUrl = update.getData();
            try {
                return new NDEFMessageTask(labelId, priority, externalId, false, ndefUrl);
            } catch (MalformedURLException exc) {
                // A malformed URL becomes a SerializeException rather than an
                // UpdateCreationException, so createResend propagates it instead of recording an
                // error update.
                throw new SerializeException(exc);
            }
        }

        // Task types with no branch, and FLASHING data without a recognized type, end here;
        // createResend turns this into an ErrorTask update.
        throw new UpdateCreationException(UpdateError.ERROR_CODE_UNSUPPORTED_TASK);
    }

    private FirmwareSource firmwareDataToFirmwareSource(String data) {
        // Data ending in .xml or .hex is treated as a firmware file path. Anything else is decoded
        // as an encoded firmware image and held in memory.
        if (FilenameUtils.isExtension(data, "xml") || FilenameUtils.isExtension(data, "hex")) {
            return new FileFirmwareSource(data);
        } else {
            return new MemoryFirmwareSource(FirmwareImage.decode(data));
        }
    }

}
