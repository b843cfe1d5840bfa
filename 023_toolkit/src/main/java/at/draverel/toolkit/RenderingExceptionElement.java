/*
 * Exception status element that can name a field. The one-argument constructor stores -1, meaning
 * no field, and hasFieldId is true for any value of zero or more.
 */
package at.draverel.toolkit;

public class RenderingExceptionElement
	extends ExceptionElement {

	private final int fieldId;

	public RenderingExceptionElement(Exception exception) {
		super(exception);
		fieldId = -1;
	}

	public RenderingExceptionElement(Exception exception, int fieldId) {
		super(exception);
		this.fieldId = fieldId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public boolean hasFieldId() {
		return fieldId >= 0;
	}
}
