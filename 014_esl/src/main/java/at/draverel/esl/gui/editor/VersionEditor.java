/*
 * Edits a Version as text. setValue shows incoming values in the form Version.fromString and
 * getVersionString give, and validate parses the text back into the field that getValue returns. A
 * parse failure on either path leaves the stored version null.
 */
package at.draverel.esl.gui.editor;

import at.draverel.toolkit.Version;

/**
 * A TextEditor for editing a Version.
 */
public class VersionEditor extends TextEditor<Version> {

    /**
     * Set by validate, or cleared to null when setValue or validate fails to parse.
     */
    private Version version;


    @Override
    public Version getValue() {

        return version;
    }


    @Override
    public void setValue(Object value) {

        if (value != null) {
            try {
                // Goes through toString, so either a Version or a parsable String is accepted; on
                // failure the field text is left as it was.
                setEditorText(Version.fromString(value.toString()).getVersionString());
            } catch (NumberFormatException exc) {
                version = null;
            } catch(IllegalArgumentException exc) {
                version = null;
            }
        }
    }


    @Override
    public void validate() {

        super.validate();

        String value = getEditorText();

        // Empty text is an error only when null is not allowed; otherwise it yields a null
        // version.
        if (!canBeNull() && value.isEmpty()) {

            addError("Field is empty");
        } else if (value.isEmpty()) {

            version = null;
        }
        else {
            // Both exception kinds add the same message and clear the stored version.
            try {

                version = Version.fromString(value);
            } catch (NumberFormatException exc) {

                addError("Version not valid");
                version = null;
            } catch (IllegalArgumentException exc) {

                addError("Version not valid");
                version = null;
            }
        }
    }
}
