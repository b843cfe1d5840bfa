/*
 * Text editor that parses a date/time with the Joda formatter given to the constructor. The public
 * formatters offer a time-only pattern, a date-only pattern and a combined pattern.
 */
package at.draverel.esl.gui.editor;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeEditor extends TextEditor<DateTime> {
	public static DateTimeFormatter DEFAULT_TIME_FORMATTER =
			DateTimeFormat.forPattern("HH:mm");
	public static DateTimeFormatter DEFAULT_SHORT_DATE_FORMATTER =
			DateTimeFormat.forPattern("dd.MM.yyyy");
	public static DateTimeFormatter DEFAULT_DATE_TIME_FORMATTEr =
			DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");

	private DateTimeFormatter formatter;

	public DateTimeEditor(DateTimeFormatter formatter) {
		this.formatter = formatter;
	}

	@Override
	public DateTime getValue() {
		// Parses again on every call and throws IllegalArgumentException on bad text. Empty text
		// gives null where null is allowed.
		if (canBeNull() && getEditorText().isEmpty()) {
			return null;
		}
		return formatter.parseDateTime(getEditorText());
	}

	@Override
	public void validate() {
		super.validate();
		// This uses the same empty-text rule as getValue, so text that passes validation never
		// makes getValue throw.
		if (canBeNull() && getEditorText().isEmpty()) {
			return;
		}
		try {
			formatter.parseDateTime(getEditorText());
		} catch (IllegalArgumentException exc) {
			// The parser's own message becomes the error shown in the tooltip.
			addError(exc.getMessage());
		}
	}
}
