/*
 * Integer version of the long range check: Integer.parseInt reports non-numeric or out-of-int text
 * as not a number, and both bounds are accepted, so PortValidator takes 0 and 65535.
 */
package at.draverel.esl.gui.validator;

public class RangeValidator extends TextValidator<String> {

	private final int from;
	private final int to;
	
	public RangeValidator(int from, int to, boolean allowEmpty) {
		super(allowEmpty);
		this.from = from;
		this.to = to;
	}
	
	@Override
	public void validate() {
		super.validate();
		if(getValue() == null || getValue().isEmpty()) {
			if(!isAllowEmpty()) {
				addError("Must not be empty");
			}
			return;
		}

		Integer intValue = null;
		try {
			intValue = Integer.parseInt(getValue());
		}
		catch(NumberFormatException exc) {
			addError("Not a valid number");
			return;
		}
		
		if(intValue<from) {
			addError(String.format("Value is too small (must be >=%d)", from));
		}
		else if(intValue>to) {
			addError(String.format("Value is too large (must be <%d)", to));
		}
	}
}
