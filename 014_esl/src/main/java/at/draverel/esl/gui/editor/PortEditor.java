/*
 * Edits a port number: the IntegerEditor checks run first, then every error from a PortValidator
 * built with the editor's null setting is added.
 */
package at.draverel.esl.gui.editor;

import at.draverel.esl.gui.validator.PortValidator;

/**
 * TextEditor for editing a port number.
 */
public class PortEditor extends IntegerEditor {

    @Override
    public void validate() {

        super.validate();

        PortValidator validator = new PortValidator(canBeNull());
        validator.setValue(getEditorText());
        validator.validate();

        for (String error : validator.getErrors()) {

            addError(error);
        }
    }

}
