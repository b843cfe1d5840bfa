package at.draverel.toolkit.gui.wizard;

/**
 * A simple interface, which implements a listener which reacts to the result of
 * a validation.
 */
public interface ValidationListener {

	/**
	 * This method tells the listener if the validation has been passed or
	 * failed.
	 * 
	 * @param passed
	 *            the result of the validation.
	 */

	void validated(boolean passed);
}
