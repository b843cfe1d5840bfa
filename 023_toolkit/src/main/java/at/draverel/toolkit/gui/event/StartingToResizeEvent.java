package at.draverel.toolkit.gui.event;

/**
 * An event that is fired when the user tries to resize a shape.
 */
public class StartingToResizeEvent implements Event {

	/**
	 * The fieldID of the element which is going to be resized.
	 */
	private int fieldId;

	/**
	 * Creates a new event indicating that the user is about to resize an element.
	 * @param fieldId The field ID of the element which is going to be resized
	 */
	public StartingToResizeEvent(int fieldId) {
		// Holds only the id and no geometry. The resulting shape is carried by ResizeElementEvent.
		this.fieldId = fieldId;
	}

	public int getFieldId() {
		return fieldId;
	}
}
