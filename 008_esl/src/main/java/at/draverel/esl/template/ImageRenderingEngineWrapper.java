/*
 * Routes image rendering either to the built-in engine or to another ImageRenderingEngine, picking
 * one engine per template in renderImage. On the built-in path a record and template become an
 * ImageTemplate, then an ESLImage whose picture is returned. Other engines get only a template
 * filename. A successful render is wrapped in an ImageRenderingResult and passed to every
 * registered connector before the image is returned. The other public methods delegate only when
 * the wrapped engine itself is the built-in one; they ignore the .xsl fallback engine.
 */
package at.draverel.esl.template;

import at.draverel.esl.custom.RenderingResultConnector;
import at.draverel.esl.rendering.ImageRenderingEngineConfiguration;
import at.draverel.esl.tasks.TemplateTask;
import at.draverel.esl.type.ImageRenderingResult;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.welrilix.rendering.ImageRenderingEngine;
import com.welrilix.rendering.RenderingEngineException;

import java.awt.image.BufferedImage;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;

/**
 * Renders template tasks with the configured engine, the built-in one or one a plug-in supplies,
 * and tells the registered connectors about each result.
 */
public class ImageRenderingEngineWrapper {

    static ESLLogger logger = ESLLogger.getLogger(ImageRenderingEngineWrapper.class);

    private final ImageRenderingEngine renderingEngine;
    private final ImageRenderingEngineConfiguration configuration;
    /**
     * Built on first use, for .xsl templates when a custom engine is configured and the
     * configuration asks for the built-in engine there.
     */
    private DefaultImageRenderingEngine defaultRenderingEngine;
    /**
     * The set ignores duplicate registrations and notifies connectors in the order they were first
     * added.
     */
    private final Set<RenderingResultConnector> connectors = new LinkedHashSet<RenderingResultConnector>();

    public ImageRenderingEngineWrapper() throws InitializationException {
        // A null configuration works here because getRenderingEngine returns the built-in engine
        // before it ever reads the configuration.
        this(new DefaultImageRenderingEngine(), null);
    }

    /**
     * The configuration is only read when renderingEngine is not the built-in engine.
     */
    public ImageRenderingEngineWrapper(ImageRenderingEngine renderingEngine, ImageRenderingEngineConfiguration configuration) {
        this.renderingEngine = renderingEngine;
        this.configuration = configuration;
    }

    public ImageTemplate createImageTemplate(Source recordSource, TemplateSource templateSource, ExecutionStatus executionStatus)
            throws RenderingEngineException, ImageRenderingException, SerializeException {
        if (renderingEngine instanceof DefaultImageRenderingEngine) {
            return ((DefaultImageRenderingEngine) renderingEngine).createImageTemplate(recordSource, templateSource, executionStatus);
        }
        throw new RenderingEngineException("Method not supported by rendering engine");
    }

    public ESLImage createESLImage(ImageTemplate imageTemplate, boolean debug, boolean verbose)
            throws RenderingEngineException, ImageRenderingException {
        if (renderingEngine instanceof DefaultImageRenderingEngine) {
            return ((DefaultImageRenderingEngine) renderingEngine).createESLImage(imageTemplate, debug, verbose);
        }
        throw new RenderingEngineException("Method not supported by rendering engine");
    }

    public BufferedImage renderImage(Source recordSource, TemplateTask templateTask)
            throws RenderingEngineException, ImageRenderingException, SerializeException {
        TemplateSource templateSource = templateTask.getTemplateSource();
        // Non-file sources give a null name, which keeps getRenderingEngine on the wrapped engine
        // and puts a null name into the result.
        String templateName = (templateSource instanceof FileTemplateSource) ? ((FileTemplateSource) templateSource).getTemplateFilename() : null;
        BufferedImage image = null;
        ImageRenderingEngine engine = getRenderingEngine(templateName);
        if (engine instanceof DefaultImageRenderingEngine) {
            DefaultImageRenderingEngine defaultEngine = (DefaultImageRenderingEngine) engine;
            // No execution status is passed, debug output follows the logger's debug level, and
            // verbose is always off.
            ImageTemplate imageTemplate = defaultEngine.createImageTemplate(recordSource, templateSource, null);
            ESLImage eslImage = defaultEngine.createESLImage(imageTemplate, logger.isDebugEnabled(), false);
            if (eslImage != null) {
                image = eslImage.getImage();
            }
        } else if (templateSource instanceof FileTemplateSource) {
            FileTemplateSource fileTemplateSource = (FileTemplateSource) templateSource;
            image = engine.renderImage(recordSource, fileTemplateSource.getTemplateFilename());
        }
        // Also reached when the built-in engine returns a null ESLImage, so that case reports the
        // template source type too.
        if (image == null) {
            throw new RenderingEngineException(String.format("Template source not supported by rendering engine: %s",
                    templateSource.getClass().getSimpleName()));
        }
        ImageRenderingResult renderingResult = new ImageRenderingResult(templateTask, recordSource, image, templateName);
        // Connectors are told only after a non-null image exists; an exception from a connector
        // propagates instead of returning the image.
        notifyConnectors(renderingResult);
        return image;
    }

    private ImageRenderingEngine getRenderingEngine(String templateName) throws RenderingEngineException {
        // Short-circuit order matters: the configuration is dereferenced only for a non-built-in
        // engine with a name ending in ".xsl". For example, "label.xsl" with the flag set goes to
        // the built-in engine, while "label.xml" or "LABEL.XSL" (endsWith is case-sensitive) stays
        // on the wrapped engine.
        if (renderingEngine instanceof DefaultImageRenderingEngine || templateName == null || !templateName.endsWith(".xsl")
                || !configuration.isUseDefaultRenderingForXslExtension()) {
            return renderingEngine;
        }
        // Created once with the configured secure-processing setting and reused; if construction
        // fails the field stays null, so the next .xsl call tries again.
        if (defaultRenderingEngine == null) {
            try {
                defaultRenderingEngine = new DefaultImageRenderingEngine(configuration.isUseSecureTemplateProcessing());
            } catch (InitializationException exc) {
                // Initialization failure is rethrown as a RenderingEngineException to match this
                // method's signature.
                throw new RenderingEngineException(exc);
            }
        }
        return defaultRenderingEngine;
    }

    private void notifyConnectors(ImageRenderingResult renderingResult) {
        for (RenderingResultConnector connector: connectors) {
            connector.notifyRenderingFinished(renderingResult);
        }
    }

    public DOMSource buildImageRenderingSource(DOMSource recordSource, Source templateSource)
            throws RenderingEngineException, SerializeException {
        if (renderingEngine instanceof DefaultImageRenderingEngine) {
            return ((DefaultImageRenderingEngine) renderingEngine).buildImageRenderingSource(recordSource, templateSource);
        }
        throw new RenderingEngineException("Method not supported by rendering engine");
    }

    public void registerRenderingResultConnector(RenderingResultConnector connector) {
        // Registration affects only renderImage calls made after it; nothing is replayed for
        // earlier results.
        this.connectors.add(connector);
    }
}
