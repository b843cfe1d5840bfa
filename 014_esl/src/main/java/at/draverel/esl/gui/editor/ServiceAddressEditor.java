/*
 * Edits a service address in a 30-column text field. getValue returns the raw text, and validate
 * adds each error from a ServiceAddressValidator after the base checks.
 */
package at.draverel.esl.gui.editor;

import at.draverel.esl.gui.validator.ServiceAddressValidator;

/**
 * TextEditor for editing service addresses.
 */
public class ServiceAddressEditor extends TextEditor<String> {

    public ServiceAddressEditor() {

        super(30);
    }

    @Override
    public String getValue() {

        return getEditorText();
    }

    @Override
    public void validate() {

        super.validate();

        // Built with false rather than canBeNull(), so the editor's own null setting does not
        // reach this validator.
        ServiceAddressValidator validator = new ServiceAddressValidator(false);
        validator.setValue(getValue());
        validator.validate();

        for (String error : validator.getErrors()) {

            addError(error);
        }

    }
}
