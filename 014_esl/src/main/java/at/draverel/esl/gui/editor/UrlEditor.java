/*
 * Edits a URL as text. The constructor fixes whether an empty field is allowed, and validate
 * passes that setting to a UrlValidator and copies its errors after the base checks.
 */
package at.draverel.esl.gui.editor;

import at.draverel.esl.gui.validator.UrlValidator;

/**
 * A TextEditor for editing an url.
 */
public class UrlEditor extends TextEditor<String> {

	
	public UrlEditor(boolean canBeNull) {

		setCanBeNull(canBeNull);
	}

	
	@Override
    public String getValue() {

		return getEditorText();
	}

	
	@Override
	public void validate() {

		super.validate();

		UrlValidator validator = new UrlValidator(canBeNull());
		validator.setValue(getEditorText());
		validator.validate();

		for (String error : validator.getErrors()) {

			addError(error);
		}
	}

}
