/*
 * Text editor whose value is always the raw text. validate turns that text into a
 * RegistrationCode, and getRegistrationCode returns it only after validate has run.
 */
package at.draverel.esl.gui.editor;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.security.RegistrationCode;
import at.draverel.toolkit.xml.SerializeException;

public class RegistrationCodeEditor extends TextEditor<String> {

    private final boolean allowLabelId;

    private RegistrationCode registrationCode;


    public RegistrationCodeEditor() {
        // By default a plain label ID is accepted and empty input is rejected.
        this(true, false);
    }

    public RegistrationCodeEditor(boolean allowLabelId, boolean canBeNull) {
        this.allowLabelId = allowLabelId;
        setCanBeNull(canBeNull);
    }

    public RegistrationCodeEditor(int maxLength, boolean allowLabelId, boolean canBeNull) {
        this.allowLabelId = allowLabelId;
        setCanBeNull(canBeNull);
    }

    @Override
    public String getValue() {
        return getEditorText();
    }

    public RegistrationCode getRegistrationCode() {
        return registrationCode;
    }

    @Override
    public void validate() {
        super.validate();

        String value = getEditorText();
        registrationCode = null;
        if (value.isEmpty()) {
            if (!canBeNull()) {
                addError("Field is empty");
            }
        } else {
            try {
                // With label IDs allowed, any text of exactly 8 characters is read as a label ID
                // and wrapped in a code with a null second part. Every other length goes to the
                // Base58 parser.
                if (allowLabelId && value.length() == 8) {
                    LabelId labelId = LabelId.fromString(value);
                    registrationCode = new RegistrationCode(labelId, null);
                } else {
                    registrationCode = RegistrationCode.fromBase58(value);
                }
            } catch (SerializeException exc) {
                // The parser's own message is appended, and the wording mentions label IDs only
                // when they are accepted.
                addError("Not a valid registration code" + (allowLabelId ? " or label ID" : "") + " - " + exc.getMessage());
            }
        }
    }

}
