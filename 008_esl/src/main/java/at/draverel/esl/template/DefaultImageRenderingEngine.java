/*
 * Renders images from a template and an XML record. renderImage chains createImageTemplate and
 * createESLImage: the template source is transformed against the record into a DOM, the registered
 * template utils rewrite its document element in place, and the serializer parses the result into
 * an ImageTemplate resolved against the template's working directory. An ESLImage is then built
 * from that template and its image returned. The serializer and utils factory are created once in
 * the constructor and shared by every call on the engine.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.info.Info;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.welrilix.rendering.ImageRenderingEngine;
import com.welrilix.rendering.RenderingEngineException;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

/**
 * The built-in rendering engine: turns a template plus an XML record into an ESLImage. The
 * template is transformed against the record, template utils are applied, and the result is
 * parsed.
 */
public class DefaultImageRenderingEngine implements ImageRenderingEngine {

    private static final String NAME = "Default Image Rendering Engine";

    static ESLLogger logger = ESLLogger.getLogger(DefaultImageRenderingEngine.class);

    /**
     * Handles both the record transform and the image parse; its secure-processing setting is
     * fixed at construction.
     */
    private final ImageXMLSerializer templateXMLSerializer;
    private final TemplateUtilsFactory templateUtilsFactory;
    private final String version;

    public DefaultImageRenderingEngine() throws InitializationException {
        this(false);
    }

    /**
     * With secureTemplateProcessing, templates and records may not pull in external entities.
     */
    public DefaultImageRenderingEngine(boolean secureTemplateProcessing) throws InitializationException {
        // If the product info cannot be read, construction fails with an InitializationException
        // rather than leaving the version unset.
        try {
            // The engine is part of the product, so it carries the product's version.
            this.version = Info.load(DefaultImageRenderingEngine.class).getVersion().getVersionString();
        } catch (SerializeException exc) {
            throw new InitializationException(exc);
        }
        this.templateXMLSerializer = new ImageXMLSerializer(secureTemplateProcessing);
        this.templateUtilsFactory = new TemplateUtilsFactory();
        // Registered here so each applyUtils call made by this engine has the default utils
        // available.
        templateUtilsFactory.registerTemplateUtils(new DefaultTemplateUtils());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public BufferedImage renderImage(Source recordSource, String template) throws RenderingEngineException {

        try {
            // The template string is used as a file path, and a null status means no execution
            // status is collected while building the template.
            ImageTemplate imageTemplate =
                    createImageTemplate(recordSource, new FileTemplateSource(new File(template)), null);
            // With debug and verbose both false, a plain ESLImage is built.
            ESLImage eslImage = createESLImage(imageTemplate, false, false);

            return eslImage.getImage();
        } catch (ImageRenderingException exc) {
            throw new RenderingEngineException(exc);
        } catch (SerializeException exc) {
            throw new RenderingEngineException(exc);
        }
    }

    public ImageTemplate createImageTemplate(Source recordSource, TemplateSource template,
                                             ExecutionStatus executionStatus) throws SerializeException, ImageRenderingException {
        Source templateSource = template.getSource();
        File workingDirectory = template.getWorkingDirectory();
        DOMSource imageSource = templateXMLSerializer.transformTemplate(templateSource, recordSource);

        // The cast requires the transform result to be a Document. Utils must run before
        // parseImage, since the parse reads the modified DOM.
        templateUtilsFactory.applyUtils(((Document) imageSource.getNode()).getDocumentElement(), executionStatus);

        return templateXMLSerializer.parseImage(workingDirectory, imageSource, executionStatus);
    }

    public ESLImage createESLImage(ImageTemplate imageTemplate, boolean debug, boolean verbose)
            throws ImageRenderingException {
        ESLImage eslImage = debug ? new DebugESLImage(imageTemplate, verbose) : new ESLImage(imageTemplate, verbose);

        // With debug logging on, each status element is logged at warn level. Otherwise only one
        // summary warning is logged, and only for an unsuccessful image.
        if (logger.isDebugEnabled()) {
            for (ExecutionStatusElement<?> element : eslImage.getStatus().getElements()) {
                logger.warn("Warning during image rendering: %s", element.getElement());
            }
        } else if (!eslImage.isSuccessful()) {
            logger.warn("At least one warning occurred during rendering image from template.");
        }

        return eslImage;
    }

    /**
     * Runs only the transform step, with no template utils and no parse.
     */
    public DOMSource buildImageRenderingSource(DOMSource recordSource, Source templateSource) throws
            SerializeException {
        return templateXMLSerializer.transformTemplate(templateSource, recordSource);
    }
}
