package at.draverel.toolkit.gui.event;

/**
 * Fired whenever a shape should be removed from the canvas
 */
public class RemoveCanvasElementEvent implements Event {

	/**
	 * The Element Field ID
	 */
	private int fieldId;

	/**
	 * Creates a new event to inform the Editor View that a specified Element should be removed.
	 * @param fieldId the id of the element to remove (field position)
	 */
	public RemoveCanvasElementEvent(int fieldId) {
		// The id is stored unchecked, so NO_ELEMENT or CANVAS pass through to listeners unchanged.
		this.fieldId = fieldId;
	}

	public int getFieldId() {
		return fieldId;
	}

}
