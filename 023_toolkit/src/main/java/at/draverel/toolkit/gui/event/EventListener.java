package at.draverel.toolkit.gui.event;

/**
 * Interface for event listeners that will get notified when an event is fired. The events are dispatched
 * using an {@link EventDispatcher}.
 */
public interface EventListener {

    /**
     * Called once per dispatched event. Implementations tell events apart by their concrete type.
     */
    void onEvent(Event event);

}
