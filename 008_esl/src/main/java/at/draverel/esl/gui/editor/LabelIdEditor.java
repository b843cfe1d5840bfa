/*
 * Text editor for a label ID whose value is a Long. validate parses the text into a LabelId, and
 * getValue and getLabelId return whatever that last parse or setEditorValue stored.
 */
package at.draverel.esl.gui.editor;

import at.draverel.esl.core.LabelId;
import at.draverel.toolkit.xml.SerializeException;

public class LabelIdEditor extends ForceUppercaseTextEditor<Long> {

    private LabelId labelId;


    public LabelIdEditor() {
        this(false);
    }

    public LabelIdEditor(boolean canBeNull) {
        setCanBeNull(canBeNull);
    }

    public LabelIdEditor(int maxLength, boolean canBeNull) {
        super(maxLength);
        setCanBeNull(canBeNull);
    }

    public void setLabelId(LabelId labelIdValue) {
        setValue(labelIdValue != null ? labelIdValue.getId() : null);
    }

    @Override
    public void setEditorValue(Long newValue) {
        // A null value leaves both the text and the stored labelId unchanged.
        if (newValue != null) {
            this.labelId = new LabelId(newValue);
            setEditorText(labelId.getLabelIdString());
        }
    }

    @Override
    public Long getValue() {
        return labelId != null ? labelId.getId() : null;
    }

    public LabelId getLabelId() {
        return labelId;
    }

    @Override
    public void validate() {
        super.validate();

        // Reset before parsing, so empty text or a parse error leaves getValue returning null.
        // Empty text is an error only when the editor may not be null.
        labelId = null;

        String value = getEditorText();
        if (value.isEmpty()) {
            if (!canBeNull()) {
                addError("Field is empty");
            }
        } else {
            try {
                labelId = LabelId.fromString(value);
            } catch (SerializeException exc) {
                addError("Not a valid label ID");
            }
        }
    }

}
