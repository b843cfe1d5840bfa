/*
 * Checks a form value as an email address with the Apache Commons validator, after the same
 * empty-value rule the other text validators apply.
 */
package at.draverel.esl.gui.validator;

public class EmailValidator extends TextValidator<String> {

	/**
	 * getInstance(false) rejects addresses whose domain is a local name.
	 */
	private final org.apache.commons.validator.routines.EmailValidator validator = org.apache.commons.validator.routines.EmailValidator.getInstance(false);

	public EmailValidator(boolean allowEmpty) {
		super(allowEmpty);
	}

	@Override
	public void validate() {
		super.validate();
		if (getValue() == null || getValue().isEmpty()) {
			if (!isAllowEmpty()) {
				addError("Must not be empty");
			}
			return;
		}

		if (!validator.isValid(getValue())) {
			addError("Not a valid email address");
		}
	}

}
