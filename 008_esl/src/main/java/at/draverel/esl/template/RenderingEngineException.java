package at.draverel.esl.template;

/**
 * Exception being thrown if the rendering engine encountered some problems while creating the image.
 */
public class RenderingEngineException extends Exception {
    public RenderingEngineException(String message) {
        super(message);
    }

    /**
     * The cause comes first here, the reverse of Exception's (message, cause) order.
     */
    public RenderingEngineException(Throwable nestedException, String message) {
        super(message, nestedException);
    }

    public RenderingEngineException(Throwable nestedException) {
        super(nestedException);
    }
}
