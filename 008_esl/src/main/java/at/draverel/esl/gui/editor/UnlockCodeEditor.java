/*
 * Text editor whose value is the raw text. validate parses that text into an UnlockCode, and
 * getUnlockCode returns it, or null when the text was empty or invalid.
 */
package at.draverel.esl.gui.editor;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.security.UnlockCode;
import at.draverel.toolkit.xml.SerializeException;

public class UnlockCodeEditor extends TextEditor<String> {

    private final boolean allowLabelId;

    private UnlockCode unlockCode;


    public UnlockCodeEditor() {
        // By default a label ID is accepted in place of an unlock code, and empty input is
        // rejected.
        this(true, false);
    }

    public UnlockCodeEditor(boolean allowLabelId, boolean canBeNull) {
        this.allowLabelId = allowLabelId;
        setCanBeNull(canBeNull);
    }

    public UnlockCodeEditor(int maxLength, boolean allowLabelId, boolean canBeNull) {
        this.allowLabelId = allowLabelId;
        setCanBeNull(canBeNull);
    }

    @Override
    public String getValue() {
        return getEditorText();
    }

    public UnlockCode getUnlockCode() {
        return unlockCode;
    }

    @Override
    public void validate() {
        super.validate();

        // Reset first, so an empty or failed validation never leaves an earlier unlock code in
        // place.
        unlockCode = null;
        String value = getEditorText();
        if (value.isEmpty()) {
            if (!canBeNull()) {
                addError("Field is empty");
            }
        } else {
            try {
                // An 8-character text is parsed as a label ID only when allowLabelId is set;
                // otherwise it must be valid Base58.
                if (allowLabelId && value.length() == 8) {
                    LabelId labelId = LabelId.fromString(value);
                    unlockCode = new UnlockCode(labelId, null);
                } else {
                    unlockCode = UnlockCode.fromBase58(value);
                }
            } catch (SerializeException exc) {
                addError("Not a valid unlock code" + (allowLabelId ? " or label ID" : "") + " - " + exc.getMessage());
            }
        }
    }

}
