package at.draverel.esl.rendering;

import at.draverel.esl.configuration.Config;

/**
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
}
