/*
 * Edits a netmask as plain text. getValue returns the raw field text, and validate runs the base
 * checks before copying every error from a NetmaskValidator built with the editor's null setting.
 */
package at.draverel.esl.gui.editor;

import at.draverel.esl.gui.validator.NetmaskValidator;

/**
 * TextEditor for editing a netmask.
 */
public class NetmaskEditor extends TextEditor<String> {

    @Override
    public String getValue() {

        return getEditorText();
    }


    @Override
    public void validate() {

        super.validate();

        NetmaskValidator validator = new NetmaskValidator(canBeNull());
        validator.setValue(getEditorText());
        validator.validate();

        for(String error : validator.getErrors()) {

            addError(error);
        }
    }

}
