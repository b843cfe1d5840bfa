/*
 * Produces label images for tasks by dispatching on the task's class: it renders a template, reads
 * an image file, or draws a barcode of the label id. For template tasks it first builds a record
 * document and passes it, together with the template, to the rendering engine wrapper. The
 * rendered result then goes through the image converter. The injected strategies supply label tags
 * and environment entries and log XML record content. One XMLToolkit per factory creates each
 * fresh record document.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.DefaultLabelTagsLookup;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelTagsLookup;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.template.DebugESLImage;
import at.draverel.esl.template.ESLImage;
import at.draverel.esl.template.ImageRenderingEngineWrapper;
import at.draverel.esl.template.ImageRenderingException;
import at.draverel.esl.template.ImageTemplate;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.barcode.BarcodeException;
import at.draverel.toolkit.barcode.specific.Code128Code;
import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import com.welrilix.rendering.RenderingEngineException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.dom.DOMSource;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Factory for generating images for the various task types. The current implementation supports
 * <ul>
 * <li>{@link TemplateTask} - rendered from a template</li>
 * <li>{@link ImageTask} - reads the image from a file</li>
 * <li>{@link ResetImageTask} - barcode of the label id</li>
 * </ul>
 *
 */
public class UpdateImageFactory {

    static ESLLogger logger = ESLLogger.getLogger(UpdateImageFactory.class);

    /**
     * Height given to the Code128 renderer for the reset barcode, whose width is the label's
     * display width.
     */
    protected static final int RESET_BARCODE_HEIGHT = 80;
    /**
     * Font size of the barcode text, in points as setFontSizePt takes it.
     */
    protected static final int RESET_FONT_SIZE = 9;

    /**
     * Used only to create a new, empty document on each buildRecordSource call.
     */
    private final XMLToolkit xmlToolkit = new XMLToolkit();
    private final ImageRenderingEngineWrapper imageRenderingEngineWrapper;
    private final RenderedImageConverter renderedImageConverter;
    private final RecordSourceLogger recordSourceLogger;
    private final EnvironmentSource environmentSource;
    private final LabelTagsLookup labelTagsLookup;

    /**
     * Creates a new UpdateImageFactory with the built-in rendering engine and the default
     * strategies:
     * <ul>
     * <li>{@link DefaultRenderedImageConverter} as renderedImageConverter</li>
     * <li>{@link DefaultRecordSourceLogger} as recordSourceLogger</li>
     * <li>{@link DefaultEnvironmentSource} as environmentSource</li>
     * <li>{@link DefaultLabelTagsLookup} as {@code labelTagsLookup}</li>
     * </ul>
     *
     * @throws InitializationException if initialization fails
     */
    public UpdateImageFactory() throws InitializationException {
        // Delegates to the strategy constructor, which in turn adds a new engine wrapper and
        // DefaultRenderedImageConverter.
        this(new DefaultRecordSourceLogger(), new DefaultEnvironmentSource(), new DefaultLabelTagsLookup());
    }

    /**
     * Creates a new UpdateImageFactory with the given strategies:
     *
     * @param recordSourceLogger implemented RecordSourceLogger
     * @param environmentSource implemented EnvironmentSource
     * @param labelTagsLookup implemented labelTagsLookup
     * @throws InitializationException if initialization fails
     */
    public UpdateImageFactory(RecordSourceLogger recordSourceLogger, EnvironmentSource environmentSource, LabelTagsLookup labelTagsLookup) throws InitializationException {
        this(new ImageRenderingEngineWrapper(), new DefaultRenderedImageConverter(), recordSourceLogger, environmentSource, labelTagsLookup);
    }

    /**
     * Creates a new UpdateImageFactory that renders with the given engine and the default
     * strategies.
     */
    public UpdateImageFactory(ImageRenderingEngineWrapper imageRenderingEngineWrapper) throws InitializationException {
        this(imageRenderingEngineWrapper, new DefaultRenderedImageConverter(), new DefaultRecordSourceLogger(), new DefaultEnvironmentSource(), new DefaultLabelTagsLookup());
    }

    /**
     * Creates a new UpdateImageFactory with the given engine and strategies. The converter adapts
     * each image rendered from a template before it is sent.
     */
    public UpdateImageFactory(ImageRenderingEngineWrapper imageRenderingEngineWrapper, RenderedImageConverter renderedImageConverter,
            RecordSourceLogger recordSourceLogger, EnvironmentSource environmentSource, LabelTagsLookup labelTagsLookup) throws InitializationException {
        // The arguments are stored without null checks, so a null strategy fails only when a
        // method that uses it runs.
        this.imageRenderingEngineWrapper = imageRenderingEngineWrapper;
        this.renderedImageConverter = renderedImageConverter;
        this.recordSourceLogger = recordSourceLogger;
        this.environmentSource = environmentSource;
        this.labelTagsLookup = labelTagsLookup;
    }

    /**
     * Generates an image for a given ImageRenderingTask. The current implementation supports
     * <ul>
     * <li>{@link TemplateTask} - rendered from a template</li>
     * <li>{@link ImageTask} - reads the image from a file</li>
     * <li>{@link ResetImageTask} - barcode of the label id</li>
     * </ul>
     *
     * @param task task containing the label and template information
     * @return generated image, or null for unsupported task types
     * @throws ImageRenderingException image rendering exception
     */
    public BufferedImage createImageFromTask(ImageRenderingTask task) throws ImageRenderingException, SerializeException, BarcodeException, OptionException {
        BufferedImage image = null;
        // TemplateTask is tested first. A task that matches none of the three classes leaves image
        // null, and null is returned.
        if (task instanceof TemplateTask) {
            TemplateTask templateTask = (TemplateTask) task;
            try {
                // The record is built before rendering starts. Its ImageRenderingException
                // propagates as is, while engine failures are wrapped just below.
                image = imageRenderingEngineWrapper.renderImage(buildRecordSource(templateTask), templateTask);
            } catch (RenderingEngineException exc) {
                throw new ImageRenderingException(exc);
            }
            // Only template-rendered images pass through the converter; file and barcode images
            // are returned as read or drawn.
            image = renderedImageConverter.convert(templateTask.getLabelId(), image);
        } else if (task instanceof ImageTask) {
            ImageTask imageTask = (ImageTask) task;
            image = createFromImageTask(imageTask);
        } else if (task instanceof ResetImageTask) {
            ResetImageTask resetPreloadTask = (ResetImageTask) task;
            image = createFromResetTask(resetPreloadTask);
        }

        return image;
    }

    private BufferedImage createFromResetTask(ResetImageTask task) throws BarcodeException, OptionException {
        LabelId labelId = task.getLabelId();
        LabelType labelType = labelId.getLabelType();

        Code128Code barcode = new Code128Code();
        barcode.setFontSizePt(RESET_FONT_SIZE);
        // The barcode encodes the label id string. For a display of width W it is rendered W
        // pixels wide and RESET_BARCODE_HEIGHT tall.
        BufferedImage barcodeImage = barcode.render(labelId.getLabelIdString(), labelType.getDisplayWidth(), RESET_BARCODE_HEIGHT).getImage();

        // The canvas has the display's full size, for example W by H. It is filled white first so
        // that every pixel outside the barcode stays white.
        BufferedImage image = new BufferedImage(labelType.getDisplayWidth(), labelType.getDisplayHeight(), BufferedImage.TYPE_INT_RGB);
        ImageUtils.fill(image, Color.WHITE);
        ImageUtils.overlay(image, barcodeImage);
        return image;
    }

    /**
     * Returns an ESLImage built around a template instead of a finished image. debug selects
     * DebugESLImage, and verbose is passed to either.
     */
    public ESLImage createFromTemplateTask(TemplateTask templateTask, ExecutionStatus executionStatus, boolean debug, boolean verbose)
            throws SerializeException, ImageRenderingException {
        ImageTemplate imageTemplate;
        try {
            // Rendering engine failures are wrapped into ImageRenderingException, as in
            // createImageFromTask.
            imageTemplate = imageRenderingEngineWrapper.createImageTemplate(buildRecordSource(templateTask), templateTask.getTemplateSource(), executionStatus);
        } catch (RenderingEngineException exc) {
            throw new ImageRenderingException(exc);
        }

        ESLImage eslImage = debug ? new DebugESLImage(imageTemplate, verbose) : new ESLImage(imageTemplate, verbose);

        // With debug logging enabled, each status element is logged as its own warning. Otherwise
        // one summary warning is logged, and only when the image is not successful.
        if (logger.isDebugEnabled()) {
            for (ExecutionStatusElement<?> element : eslImage.getStatus().getElements())
                logger.warn("Warning during image rendering for label %s: %s", templateTask.getLabelId(), element.getElement());
        } else if (!eslImage.isSuccessful()) {
            logger.warn("At least one warning occurred during rendering image from template for label %s.", templateTask.getLabelId());

        }

        return eslImage;
    }

    private BufferedImage createFromImageTask(ImageTask task) throws SerializeException {
        // The task's filename is opened as a File, so a relative name resolves against the
        // process's working directory.
        return ImageSerializer.readImage(new File(task.getImageFilename()));
    }

    /**
     * Builds a Record root holding Label, Task and Environment, then the task's XML content or a
     * Values element. Any runtime failure while building it, such as a DOMException for an invalid
     * element name, is rethrown as ImageRenderingException.
     */
    public DOMSource buildRecordSource(TemplateTask templateTask)
            throws ImageRenderingException {

        try {
            Document document = xmlToolkit.newDocument();

            Element rootElement = document.createElement("Record");
            rootElement.appendChild(createLabelElement(document, templateTask.getLabelId()));
            rootElement.appendChild(createTaskElement(document, templateTask));
            rootElement.appendChild(createEnvironmentElement(document));

            // Only the XML and value-map subclasses are accepted; any other TemplateTask type is
            // rejected below.
            if (templateTask instanceof TemplateXMLTask) {
                TemplateXMLTask templateXMLTask = (TemplateXMLTask) templateTask;
                Document content = templateXMLTask.getDocument();
                // The content's root is imported deeply, because nodes from another document
                // cannot be appended directly.
                Node contentNode = document.importNode(content.getDocumentElement(), true);

                // Logs the task's original document, keyed by label and external id, before the
                // copy is attached.
                recordSourceLogger.logRecordSource(templateTask.getLabelId(), templateTask.getExternalId(), content);

                rootElement.appendChild(contentNode);
            } else if (templateTask instanceof TemplateValuesTask) {
                TemplateValuesTask templateValuesTask = (TemplateValuesTask) templateTask;
                Element valuesElement = createValuesElement(document, templateValuesTask.getValues());
                rootElement.appendChild(valuesElement);
            } else {
                throw new ImageRenderingException("Unknown template task type %s", templateTask.getClass().getSimpleName());
            }

            // Record is added only after all its children are built. createTaskElement briefly
            // makes Task the document element, and appending Task under Record moves it out again,
            // so the document is empty when Record is added.
            document.appendChild(rootElement);

            return new DOMSource(document);

        } catch (RuntimeException exc) {
            throw new ImageRenderingException(exc);
        }
    }

    /**
     * Builds the record and then asks the engine to combine it with the template's source.
     */
    public DOMSource buildImageRenderingSource(TemplateTask templateTask)
            throws SerializeException, ImageRenderingException {

        DOMSource recordSource = buildRecordSource(templateTask);
        try {
            return imageRenderingEngineWrapper.buildImageRenderingSource(recordSource, templateTask.getTemplateSource().getSource());
        } catch (RenderingEngineException exc) {
            throw new ImageRenderingException(exc);
        }
    }

    private Element createValuesElement(Document document, Map<String, String> values) {
        Element element = document.createElement("Values");

        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Each key becomes an element name, so keys must be valid XML names. For example, key
            // Price with value 1.99 yields a Price element with that text, while a key such as 1st
            // makes createElement throw. Child order follows the map's iteration order.
            Element valueElement = document.createElement(key);
            valueElement.setTextContent(value);

            element.appendChild(valueElement);
        }

        return element;
    }

    private Element createLabelElement(Document document, LabelId labelId) {
        Element labelElement = document.createElement("Label");
        LabelType labelType = labelId.getLabelType();

        Element idElement = document.createElement("Id");
        idElement.setTextContent(labelId.getLabelIdString());
        labelElement.appendChild(idElement);

        Element labelTypeElement = document.createElement("LabelType");
        labelTypeElement.setTextContent(labelType.getName());
        labelElement.appendChild(labelTypeElement);

        Element widthElement = document.createElement("DisplayWidth");
        widthElement.setTextContent(Integer.toString(labelType.getDisplayWidth()));
        labelElement.appendChild(widthElement);

        Element heightElement = document.createElement("DisplayHeight");
        heightElement.setTextContent(Integer.toString(labelType.getDisplayHeight()));
        labelElement.appendChild(heightElement);

        Element displayColorsElement = document.createElement("DisplayColors");
        // DisplayColors holds whatever toString returns for the label type's colour value.
        displayColorsElement.setTextContent(labelType.getDisplayColors().toString());
        labelElement.appendChild(displayColorsElement);

        Set<String> tags = labelTagsLookup.getTagsForLabel(labelId);
        // The Tags element is left out entirely when the lookup returns no tags, so templates must
        // handle its absence.
        if (!tags.isEmpty()) {
            Element tagsElement = document.createElement("Tags");

            for (String tag : tags) {
                Element tagElement = document.createElement("Tag");
                tagElement.setTextContent(tag);

                tagsElement.appendChild(tagElement);
            }

            labelElement.appendChild(tagsElement);
        }

        return labelElement;
    }

    private Element createTaskElement(Document document, TemplateTask task) {
        Element taskElement = document.createElement("Task");
        // This temporary document element is moved under Record when buildRecordSource appends the
        // returned element.
        document.appendChild(taskElement);

        // Adds CurrentDate and CurrentTime, taken from the moment the record is built.
        addDateTime(document, taskElement, "Current", DateTime.now());

        Element externalIdElement = document.createElement("ExternalId");
        externalIdElement.setTextContent(Long.toString(task.getExternalId()));
        taskElement.appendChild(externalIdElement);

        Element pageElement = document.createElement("Page");
        // A task without a page throws NullPointerException here, which buildRecordSource wraps as
        // ImageRenderingException.
        pageElement.setTextContent(task.getPage().getPageString());
        taskElement.appendChild(pageElement);

        return taskElement;
    }

    private Element createEnvironmentElement(Document document) {
        Element environmentElement = document.createElement("Environment");

        // Each environment entry becomes an element named by its key, with the same XML-name rules
        // as the Values entries.
        for (Map.Entry<String, String> entry : environmentSource.getEnvironment().entrySet()) {
            Element storeIdElement = document.createElement(entry.getKey());
            storeIdElement.setTextContent(entry.getValue());
            environmentElement.appendChild(storeIdElement);
        }

        return environmentElement;
    }

    private void addDateTime(Document document, Element element, String name, DateTime dateTime) {

        // Joda's medium styles format with the default locale, so the text depends on the locale
        // of the process.
        DateTimeFormatter dateFormatter = DateTimeFormat.mediumDate();
        DateTimeFormatter timeFormatter = DateTimeFormat.mediumTime();

        // For the name Current, this yields CurrentDate and CurrentTime, both formatted from the
        // same instant.
        Element dateElement = document.createElement(name + "Date");
        dateElement.setTextContent(dateFormatter.print(dateTime));
        element.appendChild(dateElement);

        Element timeElement = document.createElement(name + "Time");
        timeElement.setTextContent(timeFormatter.print(dateTime));
        element.appendChild(timeElement);
    }

}
