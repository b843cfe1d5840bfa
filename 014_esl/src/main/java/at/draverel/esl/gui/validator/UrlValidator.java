/*
 * Checks the value with the Apache Commons UrlValidator in its default setup, which accepts the
 * http, https and ftp schemes, after the usual empty-value rule.
 */
package at.draverel.esl.gui.validator;

public class UrlValidator extends TextValidator<String> {

	private org.apache.commons.validator.routines.UrlValidator validator;
	
	public UrlValidator(boolean allowEmpty) {
		super(allowEmpty);
		validator = org.apache.commons.validator.routines.UrlValidator.getInstance();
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
		
		if(!validator.isValid(getValue())) {
			addError("Not a valid URL");
		}
	}
}
