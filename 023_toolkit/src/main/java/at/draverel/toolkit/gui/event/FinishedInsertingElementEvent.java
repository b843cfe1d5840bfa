package at.draverel.toolkit.gui.event;

import java.awt.Shape;

/**
 * Fired whenever the user is finished adding a new shape to the canvas.
 */
public class FinishedInsertingElementEvent implements Event {

    /**
     * Contains the geometry data of the shape the user wants to add.
     */
    private final Shape shape;

    /**
     * The shape is stored by reference and is not checked for null.
     */
    public FinishedInsertingElementEvent(Shape shape) {
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

}
