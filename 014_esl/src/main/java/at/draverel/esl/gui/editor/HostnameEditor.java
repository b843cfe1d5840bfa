package at.draverel.esl.gui.editor;

import at.draverel.esl.gui.validator.HostnameValidator;

/**
 * Text editor whose value is the raw text. HostnameValidator, built with the current null setting,
 * checks it and supplies the error messages.
 */
public class HostnameEditor extends TextEditor<String> {

    @Override
    public String getValue() {
        return getEditorText();
    }

    @Override
    public void validate() {
        super.validate();
        HostnameValidator validator = new HostnameValidator(canBeNull());
        validator.setValue(getEditorText());
        validator.validate();
        for (String error : validator.getErrors()) {
            addError(error);
        }

    }
}
