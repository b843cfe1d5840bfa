package at.draverel.toolkit.gui.event;

/**
 * Fired whenever the user double clicks on a shape.
 */
public class ElementDoubleClickEvent implements Event {
}
