/*
 * Accepts integers 0 through 65535 inclusive, empty per the flag.
 */
package at.draverel.esl.gui.validator;

public class PortValidator extends RangeValidator {

	public PortValidator(boolean allowEmpty) {
		super(0, 65535, allowEmpty);
	}
}
