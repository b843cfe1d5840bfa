package at.draverel.toolkit.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the views: keeps the registered ViewUpdateListeners and tells them when the view was
 * updated or activated.
 */
public abstract class AbstractView implements View {

    private final List<ViewUpdateListener> listeners = new CopyOnWriteArrayList<ViewUpdateListener>();

    @Override
    public void addViewUpdateListener(final ViewUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeViewUpdateListener(final ViewUpdateListener listener) {
        listeners.remove(listener);
    }

    protected void notifyUpdated() {
        for (ViewUpdateListener listener : listeners) {
            listener.viewUpdated(this);
        }
    }

    protected void notifyActivated() {
        for (ViewUpdateListener listener : listeners) {
            listener.viewActivated(this);
        }
    }
}
