package at.draverel.esl.gui.editor;

import at.draverel.esl.gui.validator.IPAddressValidator;

/**
 * Text editor whose value is the raw text. IPAddressValidator supplies the error messages.
 */
public class IPAddressEditor extends TextEditor<String> {

	@Override
	public String getValue() {
		return getEditorText();
	}

	@Override
	public void validate() {
		super.validate();
		IPAddressValidator validator = new IPAddressValidator(canBeNull());
		validator.setValue(getEditorText());
		validator.validate();
		for (String error : validator.getErrors()) {
			addError(error);
		}

	}
}
