/*
 * Edits a tag in a field whose base class forces uppercase. getValue returns the field text, and
 * validate adds every error from a TagValidator built with the editor's null setting.
 */
package at.draverel.esl.gui.editor;

import at.draverel.esl.gui.validator.TagValidator;

/**
 * TextEditor for editing a tag in uppercase characters.
 */
public class TagEditor extends ForceUppercaseTextEditor<String> {

    @Override
    public String getValue() {

        return getEditorText();
    }


    @Override
    public void validate() {

        super.validate();

        TagValidator validator = new TagValidator(canBeNull());
        validator.setValue(getEditorText());
        validator.validate();

        for(String error : validator.getErrors()) {

            addError(error);
        }
    }

}
