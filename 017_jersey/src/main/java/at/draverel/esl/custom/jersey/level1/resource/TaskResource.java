/*
 * Converts posted task orders from their wire wrappers into internal Task objects and hands them
 * to the injected Level1Interface, returning the resulting transaction. toTask is the one
 * converter for every path. It reads the shared fields (label id, priority, external and
 * correlation ids, replace flag, retry window) with defaults, then branches on the wrapper's
 * runtime class to build the matching task. Three preview endpoints run a template task through
 * the same converter and give it to the injected UpdateImageFactory, returning the record source,
 * the rendering document or a PNG image without scheduling anything. Checked exceptions become
 * HTTP errors: DatabaseCleanupException gives 503, the other caught ones 500, and unknown task
 * types or malformed NDEF URLs 400.
 */
package at.draverel.esl.custom.jersey.level1.resource;

import at.draverel.esl.animation.AnimationImage;
import at.draverel.esl.auxpage.RawAuxPageSource;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelInitialization;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.security.RegistrationCode;
import at.draverel.esl.custom.JerseyValidationUtils;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.firmware.FileFirmwareSource;
import at.draverel.esl.firmware.FirmwareSource;
import at.draverel.esl.firmware.MemoryFirmwareSource;
import at.draverel.esl.flashing.BasicLED;
import at.draverel.esl.flashing.LEDColor;
import at.draverel.esl.flashing.LEDPattern;
import at.draverel.esl.persistence.DatabaseCleanupException;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.tasks.AuxPageTask;
import at.draverel.esl.tasks.BinaryAnimationImageTask;
import at.draverel.esl.tasks.BinaryImageTask;
import at.draverel.esl.tasks.BlinkLabelIdTask;
import at.draverel.esl.tasks.FirmwareTask;
import at.draverel.esl.tasks.FlashingTask;
import at.draverel.esl.tasks.ForceChannelScanTask;
import at.draverel.esl.tasks.ImageInitializationTask;
import at.draverel.esl.tasks.InitializeTask;
import at.draverel.esl.tasks.NDEFMessageTask;
import at.draverel.esl.tasks.PingTask;
import at.draverel.esl.tasks.RebootTask;
import at.draverel.esl.tasks.RefreshDisplayTask;
import at.draverel.esl.tasks.ResetTask;
import at.draverel.esl.tasks.SwitchPageTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.TemplateTask;
import at.draverel.esl.tasks.TemplateXMLTask;
import at.draverel.esl.tasks.UpdateImageFactory;
import at.draverel.esl.template.FileTemplateSource;
import at.draverel.esl.template.ImageRenderingException;
import at.draverel.esl.template.TemplateSource;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.type.wrapper.element.ESLTransaction;
import at.draverel.esl.type.wrapper.task.ESLAnimationTask;
import at.draverel.esl.type.wrapper.task.ESLAuxPageTask;
import at.draverel.esl.type.wrapper.task.ESLFirmwareTask;
import at.draverel.esl.type.wrapper.task.ESLFlashingTask;
import at.draverel.esl.type.wrapper.task.ESLForceChannelScanTask;
import at.draverel.esl.type.wrapper.task.ESLImageTask;
import at.draverel.esl.type.wrapper.task.ESLInitializeTask;
import at.draverel.esl.type.wrapper.task.ESLNDEFTask;
import at.draverel.esl.type.wrapper.task.ESLPingTask;
import at.draverel.esl.type.wrapper.task.ESLRebootTask;
import at.draverel.esl.type.wrapper.task.ESLRefreshTask;
import at.draverel.esl.type.wrapper.task.ESLRegistrationImageTask;
import at.draverel.esl.type.wrapper.task.ESLResetImageTask;
import at.draverel.esl.type.wrapper.task.ESLResetTask;
import at.draverel.esl.type.wrapper.task.ESLSwitchPageTask;
import at.draverel.esl.type.wrapper.task.ESLTask;
import at.draverel.esl.type.wrapper.task.ESLTaskOrder;
import at.draverel.esl.type.wrapper.task.ESLTemplateTask;
import at.draverel.esl.type.wrapper.type.ESLBasicLED;
import at.draverel.esl.type.wrapper.type.ESLBlinkLabelId;
import at.draverel.esl.type.wrapper.type.ESLImage;
import at.draverel.esl.type.wrapper.type.ESLLED;
import at.draverel.esl.type.wrapper.type.ESLNDEFMessage;
import at.draverel.esl.type.wrapper.type.ESLNDEFMessageType;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.barcode.BarcodeException;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import com.google.common.base.Strings;
import com.sun.jersey.core.util.Base64;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FilenameUtils;
import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Path("/service/task")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class TaskResource {

    // Injected through the JAX-RS context and used only by scheduleTasks to queue the converted
    // order.
    @Context
    private Level1Interface eslInterface;
    // Injected through the JAX-RS context and used only by the three preview endpoints.
    @Context
    private UpdateImageFactory updateImageFactory;
    // Supplies the fresh DOM documents that template tasks carry their record content in; one
    // toolkit per resource instance.
    private final XMLToolkit xmlToolkit = new XMLToolkit();

    public TaskResource() throws InitializationException {

    }

    // Converts every task before submitting any, so a validation or decoding failure in one task
    // rejects the whole order and nothing is queued.
    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public ESLTransaction scheduleTasks(ESLTaskOrder order) {
        JerseyValidationUtils.validateNotNull(order);
        JerseyValidationUtils.validateNotEmpty(order);
        try {
            // Presized to the task count; tasks keep the order they had in the request.
            List<Task> tasks = new ArrayList<Task>(order.Task.size());
            for (ESLTask task : order.Task) {
                Task targetTask = toTask(task);
                tasks.add(targetTask);
            }
            String transactionTitle = order.Title;
            // A missing external id is sent on as 0.
            long externalId = order.ExternalId != null ? order.ExternalId : 0;
            // An empty correlation id is turned into null, so an empty string and a missing value
            // reach TaskOrder the same way.
            String correlationId = Strings.isNullOrEmpty(order.CorrelationId) ? null : order.CorrelationId;
            TaskOrder taskOrder = new TaskOrder(transactionTitle, externalId, correlationId, tasks);
            // All tasks go to addTasks together as one TaskOrder, and the returned transaction is
            // wrapped for the response.
            return ESLTransaction.fromTransaction(eslInterface.addTasks(taskOrder));
        } catch (DatabaseCleanupException exc) {
            // A database cleanup failure is reported as 503 Service Unavailable, unlike the 500
            // used for the other storage and serialization errors.
            throw JerseyValidationUtils.createException(exc, Response.Status.SERVICE_UNAVAILABLE);
        } catch (DatasetException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Works as a chain of instanceof checks where the first match returns, so a wrapper class that
    // extends another listed class is handled by the earlier branch. A flashing task whose LED is
    // of neither known kind, or an NDEF task whose message is not a URL, falls through the
    // remaining checks and, unless a later branch also matches, ends in the 400 "Invalid task
    // type" error.
    private Task toTask(ESLTask task) throws SerializeException {
        LabelId labelId = LabelId.fromString(task.LabelId);
        // Missing priority defaults to NORMAL; the flags below default to false and the external
        // id to 0.
        TaskPriority priority = task.TaskPriority != null ? task.TaskPriority : TaskPriority.NORMAL;
        String correlationId = Strings.isNullOrEmpty(task.CorrelationId) ? null : task.CorrelationId;
        long externalId = task.ExternalId != null ? task.ExternalId : 0;
        boolean replaceWaitingTasks = task.ReplaceWaitingTasks != null ? task.ReplaceWaitingTasks : false;
        // Kept as a nullable Integer, so a missing retry window is passed to the task as null.
        Integer retryValidInMinutes = task.RetryValidInMinutes;
        if (task instanceof ESLImageTask) {
            ESLImageTask imageTask = (ESLImageTask) task;
            String image = imageTask.Image;
            JerseyValidationUtils.validateNotNull(image, "No image found");
            // Page is optional here and falls back to Page.DEFAULT; the animation and switch-page
            // branches instead require it.
            Page page = imageTask.Page != null ? Page.valueOf(imageTask.Page.intValue()) : Page.DEFAULT;
            boolean preload = imageTask.Preload != null ? imageTask.Preload : false;
            boolean skipOnEqualImage = imageTask.SkipOnEqualImage != null ? imageTask.SkipOnEqualImage : false;
            // The Base64 image text is decoded into an image by ImageSerializer while the task is
            // built, so bad image data fails during conversion.
            return new BinaryImageTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, ImageSerializer.fromBase64String(image), page, preload, skipOnEqualImage, retryValidInMinutes);
        }
        if (task instanceof ESLAnimationTask) {
            ESLAnimationTask animationTask = (ESLAnimationTask) task;
            boolean preload = animationTask.Preload != null ? animationTask.Preload : false;
            JerseyValidationUtils.validateNotNull(animationTask.Page, "No page found");
            Page page = Page.valueOf(animationTask.Page);
            // The frame list is validated as a whole first; the loop still guards against a null
            // list and then checks each frame.
            JerseyValidationUtils.validateAnimationImages(animationTask);
            List<AnimationImage> images = new ArrayList<AnimationImage>();
            if (animationTask.Image != null) {
                for (ESLImage eslImage : animationTask.Image) {
                    // Each frame needs a valid duration and non-null data. The data is cast to
                    // BufferedImage, so by this point the wrapper must hold an already decoded
                    // image.
                    JerseyValidationUtils.validateDuration(eslImage.durationInSeconds);
                    JerseyValidationUtils.validateNotNull(eslImage.data, "No animation image found");
                    images.add(new AnimationImage((BufferedImage) eslImage.data, eslImage.durationInSeconds));
                }
            }
            return new BinaryAnimationImageTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, images, page, preload, retryValidInMinutes);
        }
        if (task instanceof ESLRefreshTask) {
            ESLRefreshTask refreshTask = (ESLRefreshTask) task;
            // Extended refresh is off unless the request sets it to true.
            boolean extended = refreshTask.Extended != null ? refreshTask.Extended : false;
            return new RefreshDisplayTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, retryValidInMinutes, extended);
        }
        if (task instanceof ESLResetTask) {
            // Reads the retry window straight from the wrapper, which is the same value as
            // retryValidInMinutes.
            return new ResetTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, task.RetryValidInMinutes);
        }
        if (task instanceof ESLSwitchPageTask) {
            ESLSwitchPageTask switchPageTask = (ESLSwitchPageTask) task;
            JerseyValidationUtils.validateNotNull(switchPageTask.Page, "No page found");
            Page page = Page.valueOf(switchPageTask.Page);
            // A missing duration becomes 0 and is passed to SwitchPageTask as is.
            int duration = switchPageTask.DurationInMinutes != null ? switchPageTask.DurationInMinutes : 0;
            return new SwitchPageTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, page, duration, retryValidInMinutes);
        }
        if (task instanceof ESLTemplateTask) {
            ESLTemplateTask templateTask = (ESLTemplateTask) task;
            // Page, preload and skip-on-equal defaults match those of the image task branch.
            Page page = templateTask.Page != null ? Page.valueOf(templateTask.Page.intValue()) : Page.DEFAULT;
            boolean preload = templateTask.Preload != null ? templateTask.Preload : false;
            boolean skipOnEqualImage = templateTask.SkipOnEqualImage != null ? templateTask.SkipOnEqualImage : false;
            JerseyValidationUtils.validateNotNull(templateTask.content, "No record content found");
            // The content node belongs to the request's own DOM, so it is deep-copied with
            // importNode into a new document; DOM does not allow appending a node owned by a
            // different document.
            Document document = xmlToolkit.newDocument();
            Node contentNode = document.importNode(templateTask.content, true);
            document.appendChild(contentNode);
            // Template names are resolved against the directory configured in
            // Config.getTemplatePath().
            File workingDirectory = new File(Config.getTemplatePath());
            JerseyValidationUtils.validateNotNull(templateTask.template, "No template specified");
            // Rejects names that normalize to null before any template source is built from them.
            validateRelativeFileName(templateTask.template, "Invalid template name");
            TemplateSource templateSource = new FileTemplateSource(workingDirectory, templateTask.template);
            return new TemplateXMLTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, templateSource, document, page, preload, skipOnEqualImage, retryValidInMinutes);
        }
        if (task instanceof ESLPingTask) {
            return new PingTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, retryValidInMinutes);
        }
        if (task instanceof ESLFlashingTask) {
            ESLFlashingTask flashingTask = (ESLFlashingTask) task;
            ESLLED led = flashingTask.led;
            if (led instanceof ESLBasicLED) {
                ESLBasicLED basicLed = (ESLBasicLED) led;
                JerseyValidationUtils.validateNotNull(basicLed, "Invalid LED specification");
                // Missing color and pattern take the library defaults; missing duration and repeat
                // count become 0.
                BasicLED internalLed = new BasicLED(basicLed.color != null ? basicLed.color : LEDColor.DEFAULT_COLOR,
                        basicLed.pattern != null ? basicLed.pattern : LEDPattern.DEFAULT_PATTERN, basicLed.durationInMinutes != null ? basicLed.durationInMinutes : 0, basicLed.repeatCount != null ? basicLed.repeatCount : 0);
                return new FlashingTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, internalLed, retryValidInMinutes);
            }
            if (led instanceof ESLBlinkLabelId) {
                ESLBlinkLabelId blinkLabelId = (ESLBlinkLabelId) led;
                // The blink time from the wrapper is turned into a Joda DateTime for the task.
                DateTime blinkTime = new DateTime(blinkLabelId.time);
                return new BlinkLabelIdTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, retryValidInMinutes, blinkTime);
            }
        }
        if (task instanceof ESLForceChannelScanTask) {
            ESLForceChannelScanTask forceChannelScanTask = (ESLForceChannelScanTask) task;
            // Passed through as a nullable Boolean. This branch, like the aux page and initialize
            // branches, does not pass a correlation id to its task.
            Boolean scanAllChannels = forceChannelScanTask.ScanAllChannels;
            return new ForceChannelScanTask(labelId, priority, externalId, replaceWaitingTasks, scanAllChannels, retryValidInMinutes);
        }
        if (task instanceof ESLRebootTask) {
            return new RebootTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, retryValidInMinutes);
        }
        if (task instanceof ESLFirmwareTask) {
            ESLFirmwareTask firmwareTask = (ESLFirmwareTask) task;
            String data = firmwareTask.Firmware;
            // The Firmware string has two meanings. Ending in xml or hex, it is a file name:
            // "tag.hex" becomes a FileFirmwareSource under Config.getFirmwarePath(). Any other
            // value is decoded by FirmwareImage.decode into an in-memory firmware source.
            boolean firmwareFile = FilenameUtils.isExtension(data, "xml") || FilenameUtils.isExtension(data, "hex");
            if (firmwareFile) {
                // Only file names are checked for path normalization; encoded firmware data skips
                // this.
                validateRelativeFileName(data, "Invalid firmware file name");
            }
            FirmwareSource firmwareSource = firmwareFile ?
                    new FileFirmwareSource((new File(Config.getFirmwarePath(), data)).getPath()) :
                    new MemoryFirmwareSource(FirmwareImage.decode(data));
            return new FirmwareTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, firmwareSource, retryValidInMinutes);
        }
        if (task instanceof ESLNDEFTask) {
            ESLNDEFTask ndefTask = (ESLNDEFTask) task;
            ESLNDEFMessage message = ndefTask.Message;
            // Only URL messages build a task; a MalformedURLException from the task constructor
            // becomes a 400 response.
            if (message.type == ESLNDEFMessageType.URL) {
                try {
                    return new NDEFMessageTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, message.value, retryValidInMinutes);
                } catch (MalformedURLException exc) {
                    throw JerseyValidationUtils.createException(exc, Response.Status.BAD_REQUEST);
                }
            }
        }
        if (task instanceof ESLAuxPageTask) {
            ESLAuxPageTask auxPageTask = (ESLAuxPageTask) task;
            // Revision is passed as a possibly null Byte, while a missing type becomes byte 0; the
            // payload is decoded from Base64 with Jersey's codec.
            Byte revision = auxPageTask.RawAuxPageSource.revision;
            Byte type = auxPageTask.RawAuxPageSource.type;
            byte[] data = Base64.decode(auxPageTask.RawAuxPageSource.data);
            return new AuxPageTask(labelId, priority, externalId, replaceWaitingTasks, new RawAuxPageSource(revision, type == null ? (byte) 0 : type.byteValue(), data), retryValidInMinutes);
        }
        if (task instanceof ESLResetImageTask) {
            // A reset image initialization carries only the label id, unlike the registration
            // branch below.
            LabelInitialization labelInitialization = new LabelInitialization(labelId);
            return new ImageInitializationTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, retryValidInMinutes, labelInitialization);
        }
        if (task instanceof ESLRegistrationImageTask) {
            ESLRegistrationImageTask imageTask = (ESLRegistrationImageTask) task;
            // The registration code is decoded from Base58 text, and the label id it holds must
            // equal the task's label id. A mismatch is reported through respondErrorMessage with
            // 400.
            RegistrationCode registrationCode = RegistrationCode.fromBase58(imageTask.RegistrationCode);
            String edition = imageTask.Edition;
            String serialNumber = imageTask.SerialNumber;
            if (!registrationCode.getLabelId().equals(labelId)) {
                JerseyValidationUtils.respondErrorMessage(String.format("Label ID %s does not match registration code", labelId.toString()), Response.Status.BAD_REQUEST);
            }
            // Builds the initialization from the registration code, serial number and edition,
            // with null and 0 passed for the other two arguments.
            LabelInitialization labelInitialization = new LabelInitialization(labelId, registrationCode, serialNumber, null, edition, 0);
            return new ImageInitializationTask(labelId, priority, externalId, correlationId, replaceWaitingTasks, retryValidInMinutes, labelInitialization);
        }
        if (task instanceof ESLInitializeTask) {
            ESLInitializeTask initializeTask = (ESLInitializeTask) task;
            // Both passphrases are passed to InitializeTask as received, null included.
            String pukPassphrase = initializeTask.PukPassphrase;
            String pskPassphrase = initializeTask.PskPassphrase;
            return new InitializeTask(labelId, priority, externalId, replaceWaitingTasks, pukPassphrase, pskPassphrase, retryValidInMinutes);
        }
        // Reached by any wrapper that no branch above returned for, and reported to the client as
        // 400.
        throw JerseyValidationUtils.createException(new SerializeException("Invalid task type"), Response.Status.BAD_REQUEST);
    }

    // FilenameUtils.normalize returns null when ".." segments climb above the start of the name.
    // For example, "../x.xml" gives null and is rejected with 400, while "a/../x.xml" normalizes
    // to "x.xml" and passes.
    private static void validateRelativeFileName(String name, String message) {
        if (FilenameUtils.normalize(name) == null) {
            JerseyValidationUtils.respondErrorMessage(message, Response.Status.BAD_REQUEST);
        }
    }

    // Builds the task through toTask exactly as scheduling would, but returns the record source
    // document instead of queuing it. The cast succeeds only if the template branch produced a
    // TemplateTask.
    @POST
    @Path("preview/source")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces(MediaType.APPLICATION_XML)
    public Document getRenderingSourceRecord(ESLTemplateTask templateTask) {
        JerseyValidationUtils.validateNotNull(templateTask);
        try {
            TemplateTask task = (TemplateTask) toTask(templateTask);
            // The node built by the factory is returned as a Document in the XML response.
            return (Document) updateImageFactory.buildRecordSource(task).getNode();
        } catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (ImageRenderingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Same conversion as the source preview, but returns the rendering source that the factory
    // builds from the record and template.
    @POST
    @Path("preview/document")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces(MediaType.APPLICATION_XML)
    public Document getRenderingDocument(ESLTemplateTask templateTask) {
        JerseyValidationUtils.validateNotNull(templateTask);
        try {
            TemplateTask task = (TemplateTask) toTask(templateTask);
            return (Document) updateImageFactory.buildImageRenderingSource(task).getNode();
        } catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (ImageRenderingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Renders the template task into a BufferedImage and returns it as the body of a response
    // declared as image/png; nothing is scheduled.
    @POST
    @Path("preview/image")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces("image/png")
    public Response getRenderingImage(ESLTemplateTask templateTask) {
        JerseyValidationUtils.validateNotNull(templateTask);
        try {
            TemplateTask task = (TemplateTask) toTask(templateTask);
            BufferedImage image = updateImageFactory.createImageFromTask(task);
            return Response.ok(image).build();
        } catch (SerializeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (ImageRenderingException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (OptionException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        } catch (BarcodeException exc) {
            throw JerseyValidationUtils.createException(exc, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

}
