package at.draverel.esl.gui.editor;

import at.draverel.esl.gui.validator.HostValidator;

/**
 * Text editor whose value is the raw text. HostValidator, built with the current null setting,
 * supplies the error messages.
 */
public class HostEditor extends TextEditor<String> {

    @Override
    public String getValue() {
        return getEditorText();
    }

    @Override
    public void validate() {
        super.validate();
        HostValidator validator = new HostValidator(canBeNull());
        validator.setValue(getEditorText());
        validator.validate();
        for (String error : validator.getErrors()) {
            addError(error);
        }

    }
}
