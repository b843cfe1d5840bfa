package at.draverel.toolkit.gui.event;

/**
 * Fired whenever the user clicks on the canvas to remove element focus.
 */
public class CanvasFocusEvent implements Event {
}
