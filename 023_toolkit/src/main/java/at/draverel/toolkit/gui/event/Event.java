package at.draverel.toolkit.gui.event;

/**
 * Marker interface for all events that can be fired inside the gui.
 */
public interface Event {
}
