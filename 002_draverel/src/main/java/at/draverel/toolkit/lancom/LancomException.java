/*
 * Checked exception whose message is the situation text, then " | ", then the cause's message.
 */
package at.draverel.toolkit.lancom;

public class LancomException extends Exception {

	public LancomException(String situationDescription, Throwable exc) {
		super(situationDescription + " | " + exc.getMessage(), exc);
	}
	
}
