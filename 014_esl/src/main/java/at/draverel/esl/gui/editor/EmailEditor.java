/*
 * Text editor whose value is the raw text. The constructor fixes whether empty is allowed, and
 * EmailValidator supplies the error messages.
 */
package at.draverel.esl.gui.editor;

import at.draverel.esl.gui.validator.EmailValidator;

public class EmailEditor extends TextEditor<String> {

	public EmailEditor(boolean canBeNull) {
		setCanBeNull(canBeNull);
	}

	@Override
	public String getValue() {
		return getEditorText();
	}

	@Override
	public void validate() {
		super.validate();
		EmailValidator validator = new EmailValidator(canBeNull());
		validator.setValue(getEditorText());
		validator.validate();
		for (String error : validator.getErrors()) {
			addError(error);
		}

	}
}
