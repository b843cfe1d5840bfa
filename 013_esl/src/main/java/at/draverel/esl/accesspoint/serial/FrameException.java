/*
 * An IOException carrying only a message, so any IOException handler also catches it.
 */
package at.draverel.esl.accesspoint.serial;

import java.io.IOException;

public class FrameException extends IOException {
	public FrameException(String message){
		super(message);
	}
}
