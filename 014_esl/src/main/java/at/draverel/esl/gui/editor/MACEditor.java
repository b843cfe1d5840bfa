/*
 * Edits a MAC address as plain text. getValue returns the raw field text, and validate runs the
 * base checks before copying every error from a MACValidator built with the editor's null setting.
 */
package at.draverel.esl.gui.editor;

import at.draverel.esl.gui.validator.MACValidator;

/**
 * A TextEditor for editing a MAC address.
 */
public class MACEditor extends TextEditor<String> {

    @Override
    public String getValue() {

        return getEditorText();
    }


    @Override
    public void validate() {

        super.validate();

        MACValidator validator = new MACValidator(super.canBeNull());
        validator.setValue(getEditorText());
        validator.validate();

        for(String error : validator.getErrors()) {

            addError(error);
        }
    }
}
