package at.draverel.esl.gui.editor;

/**
 * Text editor for a float within bounds. getValue returns the value cached by the last validate()
 * call, not the current text.
 */
public class FloatEditor extends TextEditor<Float> {

	private final float minValue;
	private final float maxValue;

	private Float floatValue;

	public FloatEditor() {
		// -Float.MAX_VALUE is the lowest finite float, whereas Float.MIN_VALUE is the smallest
		// positive one.
		this(-Float.MAX_VALUE, Float.MAX_VALUE);
	}

	public FloatEditor(float minValue, float maxValue) {
		// Equal bounds are rejected as well, so the range always spans more than one value.
		if (minValue >= maxValue) {
			throw new IllegalArgumentException();
		}
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public void setValue(Object value) {
		if (value != null) {
			setEditorText(Float.toString((Float) value));
		} else {
			setEditorText("");
		}
	}

	@Override
	public Float getValue() {
		// This stays null until a validate() parses text. A failed parse keeps the previous value,
		// and an out-of-range number is stored even though it also raises an error.
		return floatValue;
	}

	@Override
	public void validate() {
		super.validate();
		String value = getEditorText();
		if (!canBeNull() && value.isEmpty()) {
			addError("Field is empty");
		} else if (value.isEmpty()) {
			floatValue = null;
		} else {
			try {
				floatValue = Float.parseFloat(value);
				if (floatValue < minValue) {
					// %f prints six decimals, so a minimum of 0.5 shows as 0.500000.
					addError(String.format("Value too small (must be at least %f)", minValue));
				} else if (floatValue > maxValue) {
					addError(String.format("Value too big (must not exceed %f)", maxValue));
				}

			} catch (NumberFormatException exc) {
				addError("Not a valid float value");
			}
		}
	}
}
