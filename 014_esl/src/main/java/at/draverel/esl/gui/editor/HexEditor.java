package at.draverel.esl.gui.editor;

/**
 * String editor that accepts hexadecimal text and allows empty text by default.
 */
public class HexEditor extends StringEditor {

	public HexEditor(boolean canBeNull) {
		super(canBeNull);
	}

	public HexEditor() {
		super(true);
	}

	@Override
	public void validate() {
		super.validate();
		// The hex check runs only when the base checks passed and the text is non-empty.
		// Integer.parseInt with radix 16 reads "1F" as 31 and rejects values above 7FFFFFFF.
		if (!hasErrors() && !getEditorText().isEmpty()) {
			try {
				Integer.parseInt(getEditorText(), 16);
			} catch (NumberFormatException exc) {
				addError("Not a valid hex number");
			}
		}
	}
}
