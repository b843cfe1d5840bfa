/*
 * Plain text editor that maps empty text to null and, when null is not allowed, reports empty text
 * in validate(). The no-arg constructor allows null.
 */
package at.draverel.esl.gui.editor;

import javax.swing.text.JTextComponent;

public class StringEditor extends TextEditor<String> {

    public StringEditor() {
        this(true);
    }

    public StringEditor(boolean canBeNull) {
        setCanBeNull(canBeNull);
    }

    public StringEditor(JTextComponent textComponent, boolean canBeNull) {
        super(textComponent);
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
        // Only zero length counts as empty; a field of spaces passes.
        if (!canBeNull() && value.isEmpty()) {
            addError("Field is empty");
        }
    }

}
