/*
 * Unchecked exception for compression errors, such as ImageBinary being asked to write a pixel
 * outside the image.
 */
package at.draverel.toolkit.encoding.dc;

public class CompressionRuntimeException extends RuntimeException {

    public CompressionRuntimeException() {
    }

    public CompressionRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public CompressionRuntimeException(String message) {
        super(message);
    }

    public CompressionRuntimeException(Throwable cause) {
        super(cause);
    }
}
