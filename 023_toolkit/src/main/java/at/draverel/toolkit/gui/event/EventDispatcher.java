package at.draverel.toolkit.gui.event;

import java.util.ArrayList;

/**
 * Manages and calls EventListeners that are registered to this class (See "Observer" pattern).
 */
public abstract class EventDispatcher {

    /**
     * A list of event listeners which will be notified whenever an event is dispatched.
     */
    protected ArrayList<EventListener> eventListeners = new ArrayList<EventListener>();

    /**
     * Dispatches an event to all listeners registered to this dispatcher.
     * @param event the event to fire
     */
    public void dispatchEvent(Event event) {
        // Listeners run synchronously, in registration order, on the caller's thread. An exception
        // from one listener skips all later ones.
        for (EventListener eventListener : eventListeners) {
            eventListener.onEvent(event);
        }
    }

    /**
     * Registers an event listener which will get called when an event is fired.
     * @param eventListener the event listener to add
     */
    public void registerEventListener(EventListener eventListener) {
        // Null is ignored. Duplicates are kept, so a listener added twice receives each event
        // twice.
        if (eventListener != null) {
            eventListeners.add(eventListener);
        }
    }
}
