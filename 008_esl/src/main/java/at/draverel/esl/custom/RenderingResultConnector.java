package at.draverel.esl.custom;

import at.draverel.esl.type.ImageRenderingResult;

/**
 * Connector interface which is able to communicate the result of an rendering operation to a consumer.
 *
 */
public interface RenderingResultConnector {

    /**
     * Notifies that the rendering process has been finished and provides the rendering result.
     *
     * @param renderingResult the rendering result
     */
    void notifyRenderingFinished(ImageRenderingResult renderingResult);
}
