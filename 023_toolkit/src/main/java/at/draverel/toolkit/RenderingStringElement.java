/*
 * String status element with an optional field id, where -1 means none. The second constructor
 * copies the message and level of another StringElement.
 */
package at.draverel.toolkit;

public class RenderingStringElement
	extends StringElement {

	private final int fieldId;

	public RenderingStringElement(String message, ErrorLevel errorLevel) {
		super(message, errorLevel);
		fieldId = -1;
	}

	public RenderingStringElement(StringElement element, int fieldId) {
		super(element.getElement(), element.getErrorLevel());
		this.fieldId = fieldId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public boolean hasFieldId() {
		return fieldId >= 0;
	}

}
