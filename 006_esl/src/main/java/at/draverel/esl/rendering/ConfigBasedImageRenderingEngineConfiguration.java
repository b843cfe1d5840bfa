package at.draverel.esl.rendering;

import at.draverel.esl.configuration.Config;

/**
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
}
