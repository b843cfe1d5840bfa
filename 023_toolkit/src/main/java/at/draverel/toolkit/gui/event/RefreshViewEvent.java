package at.draverel.toolkit.gui.event;

/**
 * Fired whenever the edit view is changed
 */
public class RefreshViewEvent implements Event {
}
