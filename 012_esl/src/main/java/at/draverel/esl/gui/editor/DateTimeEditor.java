/*
 * Edits a Joda DateTime as text, which one formatter given at construction both parses and checks.
 * validate() runs the inherited checks and skips parsing when null is allowed and the field is
 * empty. Otherwise it records the parser's message as an error, and getValue() parses the text
 * again.
 */
package at.draverel.esl.gui.editor;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeEditor extends TextEditor<DateTime> {

    /**
     * Ready-made patterns for the constructor; they are public and not final, so any caller can
     * replace them for every later user.
     */
    public static DateTimeFormatter DEFAULT_TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm");
    public static DateTimeFormatter DEFAULT_SHORT_DATE_FORMATTER = DateTimeFormat.forPattern("dd.MM.yyyy");
    public static DateTimeFormatter DEFAULT_DATE_TIME_FORMATTER = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");

    private DateTimeFormatter formatter;

    public DateTimeEditor(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public DateTime getValue() {
        // Empty text gives null where null is allowed. Other text the formatter rejects throws
        // IllegalArgumentException. Run validate() first.
        if (canBeNull() && getEditorText().isEmpty()) {
            return null;
        }
        return formatter.parseDateTime(getEditorText());
    }

    @Override
    public void validate() {
        super.validate();
        if (canBeNull() && getEditorText().isEmpty()) {
            return;
        }
        try {
            // Parses only to test the text; the result is dropped.
            formatter.parseDateTime(getEditorText());
        } catch (IllegalArgumentException exc) {
            addError(exc.getMessage());
        }
    }

}
