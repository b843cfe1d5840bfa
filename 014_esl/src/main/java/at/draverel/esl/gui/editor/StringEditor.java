/*
 * Edits free text and treats an empty field as null. getValue turns "" into null, and validate
 * reports an empty field only when null is not allowed.
 */
package at.draverel.esl.gui.editor;

/**
 * Implements a simple editor to edit Strings.
 */
public class StringEditor extends TextEditor<String> {

    public StringEditor() {

        // The no-argument form allows the field to be left empty.
        this(true);
    }


    public StringEditor(boolean canBeNull) {

        setCanBeNull(canBeNull);
    }


    @Override
    public String getValue() {

        String value = getEditorText();
        return value.isEmpty() ? null : value;
    }


    @Override
    public void validate() {

        super.validate();

        String value = getEditorText();

        if (!canBeNull() && value.isEmpty()) {

            addError("Field is empty");
        }
    }

}
