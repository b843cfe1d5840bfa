/*
 * Turns label tasks into the update tasks that are sent to labels. Internal tasks are converted
 * first: a reset becomes a page switch, and a rendering task is rendered into a BinaryImageTask,
 * with any failure turned into an ErrorTask that carries an UpdateError code. createUpdateTask
 * then dispatches on the executable task's class, checks image size and page against the label
 * type, rotates and serializes images or loads firmware, and raises UpdateCreationException for
 * the failures it maps. The firmware file inventory is created on first use and then shared by all
 * later firmware tasks.
 */
package at.draverel.esl.updatetask;

import static at.draverel.esl.type.UpdateError.*;

import at.draverel.esl.core.InvalidPageException;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.UpdateCreationException;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.Puk;
import at.draverel.esl.firmware.FirmwareFileInventory;
import at.draverel.esl.firmware.FirmwareLoader;
import at.draverel.esl.tasks.BinaryImageTask;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.ExecutableTask;
import at.draverel.esl.tasks.FirmwareTask;
import at.draverel.esl.tasks.ForceChannelScanTask;
import at.draverel.esl.tasks.GetConfigTask;
import at.draverel.esl.tasks.ImageRenderingTask;
import at.draverel.esl.tasks.InitializeTask;
import at.draverel.esl.tasks.InternalTask;
import at.draverel.esl.tasks.PingTask;
import at.draverel.esl.tasks.QueryCounterTask;
import at.draverel.esl.tasks.QuerySensorTask;
import at.draverel.esl.tasks.RebootTask;
import at.draverel.esl.tasks.RefreshDisplayTask;
import at.draverel.esl.tasks.ResetAllCountersTask;
import at.draverel.esl.tasks.ResetCounterTask;
import at.draverel.esl.tasks.ResetTask;
import at.draverel.esl.tasks.SetConfigTask;
import at.draverel.esl.tasks.SwitchPageTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.UnlockLabelTask;
import at.draverel.esl.tasks.UpdateImageFactory;
import at.draverel.esl.template.TemplateFileNotFoundException;
import at.draverel.esl.template.WrongImageSizeException;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.barcode.BarcodeException;
import at.draverel.toolkit.firmware.Firmware;
import at.draverel.toolkit.image.ImageSerializationException;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class UpdateTaskFactory {

    static ESLLogger logger = ESLLogger.getLogger(UpdateTaskFactory.class);

    private final UpdateImageFactory updateImageFactory;
    /**
     * When true, checkPage only checks that a page is valid and skips the label type's page
     * counts.
     */
    private final boolean allowAllPages;
    private final boolean resetToRegistrationPage;
    /**
     * Stays null until the first firmware task; only the synchronized getter reads or sets it.
     */
    private FirmwareFileInventory firmwareFileInventory;


    private static byte[] imageToBytes(BufferedImage image)
            throws UpdateCreationException {

        try {
            return ImageSerializer.toBytes(image);
        } catch (SerializeException exc) {
            // Any serialization failure becomes an image-conversion error; the original exception
            // is not attached.
            throw new UpdateCreationException(ERROR_CODE_IMAGE_CONVERSION);
        }
    }


    public UpdateTaskFactory(UpdateImageFactory updateImageFactory, boolean allowAllPages)
            throws InitializationException {
        // Resets switch to the reset page unless the three-argument constructor asks otherwise.
        this(updateImageFactory, allowAllPages, false);
    }

    /**
     * With resetToRegistrationPage, a reset switches the label to its registration page instead
     * of its reset page.
     */
    public UpdateTaskFactory(UpdateImageFactory updateImageFactory, boolean allowAllPages, boolean resetToRegistrationPage)
            throws InitializationException {
        this.updateImageFactory = updateImageFactory;
        this.allowAllPages = allowAllPages;
        this.resetToRegistrationPage = resetToRegistrationPage;
    }

    /**
     * The firmware files are read on the first firmware task: the firmware loader needs the
     * licence public key, which only firmware updates use.
     */
    private synchronized FirmwareFileInventory getFirmwareFileInventory() throws InitializationException {
        // The synchronized check ensures concurrent firmware tasks create only one inventory; the
        // relative path resolves against the process working directory.
        if (firmwareFileInventory == null) {
            firmwareFileInventory = new FirmwareFileInventory(new FirmwareLoader(), new File("data/firmware"));
        }
        return firmwareFileInventory;
    }

    public Task renderImageTask(ImageRenderingTask task) {
        try {
            LabelId labelId = task.getLabelId();
            TaskPriority priority = task.getPriority();
            long externalId = task.getExternalId();
            boolean replaceWaitingTasks = task.isReplaceWaitingTasks();
            // Rendering happens here; the other task fields are copied unchanged into the binary
            // task.
            BufferedImage image = updateImageFactory.createImageFromTask(task);
            Page page = task.getPage();
            boolean preload = task.isPreload();

            return new BinaryImageTask(labelId, priority, externalId, replaceWaitingTasks,
                    image, page, preload);
        } catch (Throwable exc) {
            return handleError(task, exc);
        }
    }

    /**
     * The first matching instanceof branch wins, so a task subclass must be tested before any
     * superclass that has its own branch.
     */
    public ExternalUpdateTask createUpdateTask(ExecutableTask task, UUID taskUUID)
            throws UpdateCreationException {

        Address address = task.getLabelId().toAddress();
        LabelType labelType = task.getLabelId().getLabelType();
        TaskPriority priority = task.getPriority();

        if (task instanceof BinaryImageTask) {
            BinaryImageTask binaryImageTask = (BinaryImageTask) task;
            BufferedImage image = binaryImageTask.getImage();
            Page page = binaryImageTask.getPage();
            boolean preload = binaryImageTask.isPreload();

            // The unrotated image must match the display size exactly, so e.g. a 128x296 image for
            // a 296x128 display is rejected; unknown label types skip the check.
            checkDisplaySize(task.getLabelId(), image.getWidth(), image.getHeight());
            // Image uploads are checked against the available page count, not the total page
            // count.
            checkPage(task.getLabelId(), task.getPage(), false);

            // Rotation by the label type's image rotation happens after the size check and before
            // serialization.
            BufferedImage rotatedImage = ImageUtils.rotate(image, labelType.getImageRotation());

            return new ImageUpdateTask(taskUUID, address, priority,
                    imageToBytes(rotatedImage), page, preload);
        } else if (task instanceof SwitchPageTask) {
            SwitchPageTask switchPageTask = (SwitchPageTask) task;
            // Page switches are checked against the label type's total page count.
            checkPage(task.getLabelId(), task.getPage(), true);
            return new SwitchPageUpdateTask(taskUUID, address, priority, switchPageTask.getPage(), switchPageTask.getDurationInMinutes());
        } else if (task instanceof QuerySensorTask) {
            QuerySensorTask querySensorTask = (QuerySensorTask) task;
            return new QuerySensorUpdateTask(taskUUID, address, priority, querySensorTask.getSensors());
        } else if (task instanceof QueryCounterTask) {
            QueryCounterTask queryCounterTask = (QueryCounterTask) task;
            return new QueryCounterUpdateTask(taskUUID, address, priority, queryCounterTask.getCounters());
        } else if (task instanceof RefreshDisplayTask) {
            return new RefreshDisplayUpdateTask(taskUUID, address, priority, ((RefreshDisplayTask) task).isExtended());
        } else if (task instanceof ResetAllCountersTask) {
            return new ResetAllCountersUpdateTask(taskUUID, address, priority);
        } else if (task instanceof ResetCounterTask) {
            ResetCounterTask resetCounterTask = (ResetCounterTask) task;
            return new ResetCounterUpdateTask(taskUUID, address, priority, resetCounterTask.getCounters());
        } else if (task instanceof GetConfigTask) {
            GetConfigTask getConfigTask = (GetConfigTask) task;
            return new GetConfigUpdateTask(taskUUID, address, priority, getConfigTask.getConfigs());
        } else if (task instanceof SetConfigTask) {
            SetConfigTask setConfigTask = (SetConfigTask) task;
            return new SetConfigUpdateTask(taskUUID, address, priority, setConfigTask.getConfigs());
        } else if (task instanceof InitializeTask) {
            InitializeTask programKeysTask = (InitializeTask) task;
            return new InitializeUpdateTask(taskUUID, address, priority, programKeysTask.getKeys());
        } else if (task instanceof ForceChannelScanTask) {
            ForceChannelScanTask forceChannelScanTask = (ForceChannelScanTask) task;
            return new ForceChannelScanUpdateTask(taskUUID, address, priority, forceChannelScanTask.isScanAllChannels());
        } else if (task instanceof RebootTask) {
            return new RebootUpdateTask(taskUUID, address, priority);
        } else if (task instanceof PingTask) {
            return new PingUpdateTask(taskUUID, address, priority);
        } else if (task instanceof FirmwareTask) {
            FirmwareTask firmwareTask = (FirmwareTask) task;
            FirmwareImage firmwareImage = loadFirmwareImage(firmwareTask);
            return new FirmwareUpdateTask(taskUUID, address, priority, firmwareImage);
        } else if (task instanceof UnlockLabelTask) {
            UnlockLabelTask unlockLabelTask = (UnlockLabelTask) task;
            Puk puk = unlockLabelTask.getPuk();
            return new UnlockLabelUpdateTask(taskUUID, address, priority, puk);
        } else {
            // Unknown task types raise a RuntimeException rather than UpdateCreationException, so
            // they are not mapped to an update error code.
            throw new RuntimeException(String.format(
                    "Failed to create update task for unknown task type %s",
                    task.getClass().getSimpleName()));
        }
    }

    /**
     * A ResetTask becomes a switch to the label type's reset page (or registration page, see the
     * constructor). Image rendering tasks are rendered. Any other internal task yields an
     * unsupported-task error.
     */
    public Task convertInternalTask(InternalTask task) {
        if (task instanceof ResetTask) {
            LabelType labelType = task.getLabelId().getLabelType();

            // Priority, external id and preload flag carry over from the reset task to the page
            // switch.
            return new SwitchPageTask(task.getLabelId(), task.getPriority(), task.getExternalId(), task.isPreload(),
                    resetToRegistrationPage ? labelType.getRegistrationPage() : labelType.getResetPage());
        } else if (task instanceof ImageRenderingTask) {
            ImageRenderingTask imageRenderingTask = (ImageRenderingTask) task;
            return renderImageTask(imageRenderingTask);
        }

        // Every other internal task type ends as an unsupported-task error.
        return new ErrorTask(task, ERROR_CODE_UNSUPPORTED_TASK);
    }

    public ErrorTask handleError(ImageRenderingTask task, Throwable exc) {

        // An UpdateCreationException already carries its own error code, which is used unchanged.
        if (exc instanceof UpdateCreationException) {
            UpdateCreationException updateCreationException = (UpdateCreationException) exc;
            UpdateError updateError = updateCreationException.getUpdateError();

            return createError(task, updateError, exc);
        }

        // The first matching branch wins, so a more specific exception type must stay above any
        // supertype tested after it.
        if (exc instanceof BarcodeException) {
            return createError(task, ERROR_CODE_BARCODE_CREATION, exc);
        } else if (exc instanceof TemplateFileNotFoundException) {
            return createError(task, ERROR_CODE_TEMPLATE_NOT_FOUND, exc);
        } else if (exc instanceof ImageSerializationException) {
            return createError(task, ERROR_CODE_INTERNAL, exc);
        } else if (exc instanceof SerializeException) {
            return createError(task, ERROR_CODE_TEMPLATE_PARSING, exc);
        } else if (exc instanceof InternalError) {
            return createError(task, ERROR_CODE_INTERNAL, exc);
        } else if (exc instanceof UnsupportedOperationException) {
            return createError(task, ERROR_CODE_UNSUPPORTED_OPERATION, exc);
        } else if (exc instanceof IOException) {
            return createError(task, ERROR_CODE_IO, exc);
        }

        // Exceptions that none of the branches above maps are logged as errors with the full stack
        // trace, while mapped ones only log it at debug level.
        logger.error("Task to label %s with external ID %d failed with unknown error. See stack trace for details.",
                task.getLabelId(), task.getExternalId());
        logger.logException(exc);

        return new ErrorTask(task, ERROR_CODE_UNKNOWN);
    }

    private ErrorTask createError(ImageRenderingTask task, UpdateError updateError, Throwable exc) {

        // Mapped failures log the error code and exception message as a warning.
        logger.warn("Task to label %s with external ID %d failed with error code %d: %s",
                task.getLabelId(), task.getExternalId(), updateError.getCode(), exc.getMessage());
        logger.logExceptionIfDebugEnabled(exc);

        return new ErrorTask(task, updateError);
    }


    private void checkDisplaySize(LabelId labelId, int width, int height)
            throws WrongImageSizeException {

        LabelType labelType = labelId.getLabelType();
        // A label of unknown type accepts an image of any size.
        if (!labelType.isUnknown()) {
            if (labelType.getDisplayWidth() != width ||
                    labelType.getDisplayHeight() != height) {
                throw new WrongImageSizeException();
            }
        }
    }

    private void checkPage(LabelId labelId, Page page, boolean pageSwitch)
            throws InvalidPageException {

        LabelType labelType = labelId.getLabelType();

        // An invalid page is rejected even when allowAllPages is set.
        if (!page.isValid()) {
            throw new InvalidPageException();
        } else if (!allowAllPages && pageSwitch
                && page.getPageIndex() >= labelType.getPageCount()) {
            throw new InvalidPageException();
        } else if (!allowAllPages && !pageSwitch
                && page.getPageIndex() >= labelType.getAvailablePageCount()) {
            throw new InvalidPageException();
        }
    }

    private FirmwareImage loadFirmwareImage(FirmwareTask firmwareTask)
            throws UpdateCreationException {
        try {
            // The latest firmware for the label type is looked up, and finding none becomes a
            // firmware-not-found error.
            if (firmwareTask.isUpdateToLatestFirmware()) {
                LabelType labelType = firmwareTask.getLabelId().getLabelType();
                Firmware firmware = getFirmwareFileInventory().getLatestVersion(labelType);
                if (firmware == null) {
                    throw new UpdateCreationException(ERROR_CODE_FIRMWARE_NOT_FOUND);
                } else {
                    return firmware.getFirmwareImage();
                }
            } else {
                return firmwareTask.getFirmwareSource().getFirmwareImage();
            }
        } catch (UpdateCreationException exc) {
            // Rethrown as it is so the generic catch below does not rewrap it as an unknown error.
            throw exc;
        } catch (IOException exc) {
            logger.logException(exc);
            // I/O failures map to the I/O error code, and any other exception maps to the unknown
            // code; both are logged with their stack trace.
            throw new UpdateCreationException(ERROR_CODE_IO, exc);
        } catch (Exception exc) {
            logger.logException(exc);
            throw new UpdateCreationException(ERROR_CODE_UNKNOWN, exc);
        }
    }
}
