package at.draverel.toolkit.gui.event;

import java.awt.Shape;

/**
 * An event that is fired whenever the user resizes a shape on the canvas.
 */
public class ResizeElementEvent implements Event {

	/**
	 * The element (field) ID of the resized element (field)
	 */
	private int fieldId;

	/**
	 * The new shape geometry
	 */
	private Shape shape;

	/**
	 * Creates a new Resize Element Event to indicate that an element's shape has changed.
	 * @param fieldId the id of the changed element (field position)
	 * @param shape the new shape
	 */
	public ResizeElementEvent(int fieldId, Shape shape) {
		// The shape is kept by reference. Changing a mutable shape afterwards changes what
		// listeners see.
		this.fieldId =fieldId;
		this.shape = shape;
	}

	public int getFieldId() {
		return fieldId;
	}

	public Shape getShape() {
		return shape;
	}
}
