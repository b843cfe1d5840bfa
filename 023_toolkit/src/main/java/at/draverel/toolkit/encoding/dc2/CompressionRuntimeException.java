/*
 * Unchecked exception for this encoding package. ImageBinary.setPixel throws it when a position
 * lies outside the image.
 */
package at.draverel.toolkit.encoding.dc2;

public class CompressionRuntimeException extends RuntimeException {

	public CompressionRuntimeException() {
	}

	/**
	 * @param message
	 * @param cause
	 */
	public CompressionRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 */
	public CompressionRuntimeException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public CompressionRuntimeException(Throwable cause) {
		super(cause);
	}

}
