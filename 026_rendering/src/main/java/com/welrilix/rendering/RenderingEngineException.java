/*
 * Checked exception for a failed image rendering, built from a message, a cause, or both.
 */
package com.welrilix.rendering;

/**
 * Generic exception thrown by an image rendering engine.
 *
 */
@SuppressWarnings("serial")
public class RenderingEngineException extends Exception {
	public RenderingEngineException(String message) {
		super(message);
	}
	
	/**
	 * Takes the cause first, but passes it to the superclass after the message.
	 */
	public RenderingEngineException(Throwable nestedException, String message) {
		super(message, nestedException);
	}
	
	/**
	 * The message becomes the cause's toString, or null when the cause is null.
	 */
	public RenderingEngineException(Throwable nestedException) {
		super(nestedException);
	}
}
