package at.draverel.esl.gui.editor;

/**
 * Text editor for an int within bounds. getValue returns the value cached by the last validate()
 * call, not the current text.
 */
public class IntegerEditor extends TextEditor<Integer> {

	private final int minValue;
	private final int maxValue;

	private Integer integerValue;

	public IntegerEditor() {
		// The default bounds cover the full int range, so only parse failures and empty text
		// produce errors.
		this(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public IntegerEditor(int minValue, int maxValue) {
		if (minValue >= maxValue) {
			throw new IllegalArgumentException();
		}
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public void setValue(Object value) {
		// A null value leaves the current text as it is rather than clearing it.
		if (value != null) {
			setEditorText(Integer.toString((Integer) value));
		}
	}

	@Override
	public Integer getValue() {
		// This stays null until a validate() parses text. A failed parse keeps the previous value,
		// and an out-of-range number is stored even though it also raises an error.
		return integerValue;
	}

	@Override
	public void validate() {
		super.validate();
		String value = getEditorText();
		if (!canBeNull() && value.isEmpty()) {
			addError("Field is empty");
		} else if (value.isEmpty()) {
			integerValue = null;
		} else {
			try {
				// Overflowing text such as "2147483648" throws NumberFormatException here, so it
				// is reported as an invalid integer rather than as too big.
				integerValue = Integer.parseInt(value);
				if (integerValue < minValue) {
					addError(String.format("Value too small (must be at least %d)", minValue));
				} else if (integerValue > maxValue) {
					addError(String.format("Value too big (must not exceed %d)", maxValue));
				}

			} catch (NumberFormatException exc) {
				addError("Not a valid integer value");
			}
		}
	}
}
