package at.draverel.toolkit.gui.event;

/**
 * Fired whenever the user selects or unselects a shape
 */
public class ElementFocusChangedEvent implements Event {
}
