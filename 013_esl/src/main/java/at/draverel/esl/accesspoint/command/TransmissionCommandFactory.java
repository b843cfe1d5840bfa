/*
 * Turns update tasks into the commands the access point transmits. Data tasks become committed
 * data commands, and command tasks become single transmission commands. Both methods dispatch on
 * the task's runtime type and return null for types they do not handle. Two cases do extra work:
 * image tasks for GTAG label types are rebuilt as one-frame animation tasks with inverted pixels,
 * and blink-label-id tasks get a multiplier computed from the time left until the blink and the
 * slot id.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.accesspoint.TransmissionSettings;
import at.draverel.esl.core.DefaultLabelTypeMapping;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.updatetask.AnimationImageData;
import at.draverel.esl.updatetask.AnimationUpdateTask;
import at.draverel.esl.updatetask.AuxPageUpdateTask;
import at.draverel.esl.updatetask.BasicLEDDurationFlashingUpdateTask;
import at.draverel.esl.updatetask.BasicLEDRepeatCountFlashingUpdateTask;
import at.draverel.esl.updatetask.BlinkLabelIdUpdateTask;
import at.draverel.esl.updatetask.CommandUpdateTask;
import at.draverel.esl.updatetask.DataUpdateTask;
import at.draverel.esl.updatetask.EventConfirmUpdateTask;
import at.draverel.esl.updatetask.FirmwareUpdateTask;
import at.draverel.esl.updatetask.ForceChannelScanUpdateTask;
import at.draverel.esl.updatetask.GetConfigUpdateTask;
import at.draverel.esl.updatetask.ImageUpdateTask;
import at.draverel.esl.updatetask.InitializeUpdateTask;
import at.draverel.esl.updatetask.InternalPingUpdateTask;
import at.draverel.esl.updatetask.JoinUpdateTask;
import at.draverel.esl.updatetask.PingUpdateTask;
import at.draverel.esl.updatetask.QueryCounterUpdateTask;
import at.draverel.esl.updatetask.QuerySensorUpdateTask;
import at.draverel.esl.updatetask.RebootUpdateTask;
import at.draverel.esl.updatetask.RefreshDisplayUpdateTask;
import at.draverel.esl.updatetask.ResetAllCountersUpdateTask;
import at.draverel.esl.updatetask.ResetCounterUpdateTask;
import at.draverel.esl.updatetask.SetConfigUpdateTask;
import at.draverel.esl.updatetask.SetKeyUpdateTask;
import at.draverel.esl.updatetask.SwitchPageUpdateTask;
import at.draverel.esl.updatetask.UnlockLabelUpdateTask;
import at.draverel.toolkit.encoding.DC2Encoding;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Keeps no instance state; the logger is the only field.
 */
public class TransmissionCommandFactory {

    static ESLLogger logger = ESLLogger.getLogger(TransmissionCommandFactory.class);

    /**
     * Checks run top to bottom and the first matching type wins. Every data command gets the same
     * key, settings and transmission id, and set-key commands also get a fresh random UUID. Image
     * tasks go through toImageDataCommand, which may build an animation command instead.
     */
    public CommittedDataCommand<?> toDataCommand(DataUpdateTask updateTask, Key key, TransmissionSettings transmissionSettings, int dataTransmissionId) {
        if (updateTask instanceof SetKeyUpdateTask) {
            logger.info("Sending set key to label %s", updateTask.getAddress());
            return new SetKeyCommand(UUID.randomUUID(), (SetKeyUpdateTask) updateTask, key, transmissionSettings, dataTransmissionId);
        } else if (updateTask instanceof ImageUpdateTask) {
            logger.info("Sending image to label %s", updateTask.getAddress());
            return toImageDataCommand(updateTask, key, transmissionSettings, dataTransmissionId);
        } else if (updateTask instanceof AnimationUpdateTask) {
            logger.info("Sending animation images to label %s", updateTask.getAddress());
            return new AnimationDataCommand((AnimationUpdateTask) updateTask, key, transmissionSettings, dataTransmissionId);
        } else if (updateTask instanceof FirmwareUpdateTask) {
            logger.info("Sending firmware to label %s", updateTask.getAddress());
            return new FirmwareDataCommand((FirmwareUpdateTask) updateTask, key, transmissionSettings, dataTransmissionId);
        } else if (updateTask instanceof UnlockLabelUpdateTask) {
            logger.info("Unlocking label %s", updateTask.getAddress());
            return new UnlockCommand((UnlockLabelUpdateTask) updateTask, key, transmissionSettings, dataTransmissionId);
        } else if (updateTask instanceof InitializeUpdateTask) {
            logger.info("Initializing label %s", updateTask.getAddress());
            return new InitializeCommand((InitializeUpdateTask) updateTask, key, transmissionSettings, dataTransmissionId);
        } else if (updateTask instanceof AuxPageUpdateTask) {
            logger.info("Programming AUX page for label %s", updateTask.getAddress());
            return new AuxPageDataCommand((AuxPageUpdateTask) updateTask, key, transmissionSettings, dataTransmissionId);
        }

        // Unknown data task types are logged and return null, so the caller receives no command.
        logger.warn("Can't convert unknown data update task %s", updateTask.getClass().getSimpleName());
        return null;
    }

    /**
     * Maps each command task by runtime type, and the first match wins. usedChannels is read only
     * for a forced channel scan, and slotId only for blink timing.
     */
    public TransmissionCommand toCommand(CommandUpdateTask updateTask, Set<WirelessChannel> usedChannels, SlotId slotId) {
        if (updateTask instanceof InternalPingUpdateTask) {
            return new PingCommand((InternalPingUpdateTask) updateTask);
        } else if (updateTask instanceof JoinUpdateTask) {
            return new JoinCommand((JoinUpdateTask) updateTask);
        } else if (updateTask instanceof EventConfirmUpdateTask) {
            return new EventConfirmCommand((EventConfirmUpdateTask) updateTask);
        } else if (updateTask instanceof SwitchPageUpdateTask) {
            return new SwitchPageCommand((SwitchPageUpdateTask) updateTask);
        } else if (updateTask instanceof RefreshDisplayUpdateTask) {
            return new RefreshDisplayCommand((RefreshDisplayUpdateTask) updateTask);
        } else if (updateTask instanceof QuerySensorUpdateTask) {
            return new QuerySensorCommand((QuerySensorUpdateTask) updateTask);
        } else if (updateTask instanceof SetConfigUpdateTask) {
            return new SetConfigCommand((SetConfigUpdateTask) updateTask);
        } else if (updateTask instanceof GetConfigUpdateTask) {
            return new GetConfigCommand((GetConfigUpdateTask) updateTask);
        } else if (updateTask instanceof ResetAllCountersUpdateTask) {
            return new ResetCounterCommand((ResetAllCountersUpdateTask) updateTask);
        } else if (updateTask instanceof ResetCounterUpdateTask) {
            return new ResetCounterCommand((ResetCounterUpdateTask) updateTask);
        } else if (updateTask instanceof QueryCounterUpdateTask) {
            return new QueryCounterCommand((QueryCounterUpdateTask) updateTask);
        } else if (updateTask instanceof ForceChannelScanUpdateTask) {
            ForceChannelScanUpdateTask forceChannelScanUpdateTask = (ForceChannelScanUpdateTask) updateTask;
            // Scan-all uses every wireless channel; otherwise only the channels the caller passes
            // as in use are scanned.
            Set<WirelessChannel> channels = forceChannelScanUpdateTask.isScanAllChannels() ? WirelessChannel.valueSet() : usedChannels;
            return new ForceChannelScanCommand(forceChannelScanUpdateTask, channels);
        } else if (updateTask instanceof RebootUpdateTask) {
            return new RebootCommand((RebootUpdateTask) updateTask);
        } else if (updateTask instanceof PingUpdateTask) {
            return new CommittedPingCommand((PingUpdateTask) updateTask);
        } else if (updateTask instanceof BasicLEDRepeatCountFlashingUpdateTask) {
            return new BasicLEDRepeatCountFlashingCommand((BasicLEDRepeatCountFlashingUpdateTask) updateTask);
        } else if (updateTask instanceof BasicLEDDurationFlashingUpdateTask) {
            return new BasicLEDDurationFlashingCommand((BasicLEDDurationFlashingUpdateTask) updateTask);
        } else if (updateTask instanceof BlinkLabelIdUpdateTask) {
            BlinkLabelIdUpdateTask blinkTask = (BlinkLabelIdUpdateTask) updateTask;

            DateTime blinkTime = blinkTask.getBlinkTime();
            int delayMS = 16;
            float timeIntervalMS = 58.59375F;
            // offset of this slot within its batch, shifted by the delay
            int offsetInBatch = slotId.getId() % 16;
            offsetInBatch += delayMS;
            // Milliseconds from now until the blink time, cast to int; a blink time in the past
            // makes this negative, which leads to a multiplier of zero or below.
            int offsetInMillis = (int)(blinkTime.getMillis() - DateTime.now().getMillis());
            // Converts the remaining time into intervals, subtracts the slot's offset, and counts
            // groups of 8 intervals (468.75 ms each). Example: 10000 ms ahead with slot id 35
            // gives offset 3 + 16 = 19; 10000 / 58.59375 ≈ 170.67, minus 19 is 151.67, and divided
            // by 8 is ≈ 18.96.
            float multiplierX8 = (offsetInMillis / timeIntervalMS - offsetInBatch) / 8.0F;
            // Rounds up, so the example's 18.96 becomes multiplier 19.
            int multiplier = (int)Math.ceil(multiplierX8);

            logger.info("Setting blink multiplier to %d to blink label id at %s for label %s (slotid: %d, blink time: %s)",
                    multiplier, blinkTime.toString(), updateTask.getAddress().toString(), slotId.getId(), blinkTime);

            return new BlinkLabelIdCommand((BlinkLabelIdUpdateTask) updateTask, multiplier);
        }

        // Unknown command task types log a warning and return null.
        logger.warn("Can't convert unknown update task %s", updateTask.getClass().getSimpleName());
        return null;
    }

    private CommittedDataCommand<?> toImageDataCommand(DataUpdateTask updateTask, Key key, TransmissionSettings transmissionSettings, int dataTransmissionId) {
        // convert ImageUpdate task to AnimationUpdate task for GTAG labels
        LabelType type = DefaultLabelTypeMapping.getType(updateTask.getAddress().getHardwareAddress());
        // A null type (unknown hardware address) or a non-GTAG type falls through to a plain image
        // data command.
        if (type != null && type.isGTag()) {
            logger.info("GTAG label type detected process converting ImageUpdate to AnimationUpdate task");

            try {
                // create image for animation image data
                ImageUpdateTask imageUpdateTask = (ImageUpdateTask) updateTask;

                // The image is decoded from base64, inverted, re-serialized, and becomes the only
                // entry of the animation image list, built with 0 as its second argument.
                BufferedImage image = ImageSerializer.fromBase64String(imageUpdateTask.getEncodedData());
                BufferedImage invertedImage = ImageUtils.invert(image);
                byte[] data = ImageSerializer.toBytes(invertedImage);
                List<AnimationImageData> animationImage = new ArrayList<AnimationImageData>();
                animationImage.add(new AnimationImageData(data, 0));

                // The new task copies the id, address, priority, page and preload flag, so it
                // targets the same label and page as the image task.
                AnimationUpdateTask animationUpdateTask = new AnimationUpdateTask(imageUpdateTask.getTaskId(),
                        imageUpdateTask.getAddress(),
                        imageUpdateTask.getPriority(),
                        imageUpdateTask.getPage(),
                        imageUpdateTask.isPreload(),
                        animationImage);

                // Compressed driving data is prepared for the detected label type before the
                // animation data command is built from this task.
                animationUpdateTask.prepareCompressedDrivingData(type, new DC2Encoding());

                logger.info("ImageUpdate task successfully converted to AnimationUpdate task");
                return new AnimationDataCommand(animationUpdateTask, key, transmissionSettings, dataTransmissionId);
            } catch (SerializeException e) {
                logger.error("Not able decode image: %s", e.getMessage());
                return null;
            }
        }

        // The cast is unchecked here, because toDataCommand only routes ImageUpdateTask instances
        // to this method.
        return new ImageDataCommand((ImageUpdateTask) updateTask, key, transmissionSettings, dataTransmissionId);
    }

}
