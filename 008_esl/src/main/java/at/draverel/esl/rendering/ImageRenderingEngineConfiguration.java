package at.draverel.esl.rendering;

/**
 * Settings that ImageRenderingEngineWrapper reads when a custom rendering engine is plugged in.
 */
public interface ImageRenderingEngineConfiguration {

    /**
     * Whether templates in an .xsl file are rendered by the built-in engine even when a custom
     * engine is plugged in.
     */
    boolean isUseDefaultRenderingForXslExtension();

    /**
     * Whether the built-in engine keeps templates and records from pulling in external entities.
     */
    boolean isUseSecureTemplateProcessing();
}
