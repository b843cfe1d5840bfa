package at.draverel.toolkit.gui.event;

/**
 * This event is fired every time the user resizes an element.
 */
public class FinishedResizingEvent implements Event {
}
