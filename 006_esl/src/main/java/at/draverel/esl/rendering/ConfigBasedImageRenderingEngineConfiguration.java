package at.draverel.esl.rendering;

import at.draverel.esl.configuration.Config;

/**
<<<<<<< HEAD
 * Rendering engine settings of the image rendering engine wrapper, read from the current
 * configuration on every call, so changes apply without a restart.
 */
public class ConfigBasedImageRenderingEngineConfiguration {

    /**
     * @return true if XSL templates are rendered by the default rendering engine even when a
     *         custom rendering engine is loaded
     */
    public boolean isUseDefaultRenderingForXslExtension() {
        return Config.isUseDefaultRenderingForXslExtension();
    }
=======
 * Rendering engine settings read from the server configuration on every call, so changed keys
 * take effect without a restart.
 */
public class ConfigBasedImageRenderingEngineConfiguration implements ImageRenderingEngineConfiguration {

    @Override
    public boolean isUseDefaultRenderingForXslExtension() {
        return Config.isUseDefaultRenderingForXslExtension();
    }

    @Override
    public boolean isUseSecureTemplateProcessing() {
        return Config.isUseSecureTemplateProcessing();
    }
>>>>>>> h-s8
}
