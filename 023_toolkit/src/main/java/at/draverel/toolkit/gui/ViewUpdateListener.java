package at.draverel.toolkit.gui;

/**
 * A View Update Listener is registered to a View. Whenever the view is activated or the view state
 * changes, one of these methods is called.
 */
public interface ViewUpdateListener {

    /**
     * This method is called whenever the view state (e.g. scale, element focus) changes.
     */
    void viewUpdated(View source);

    /**
     * This method is called when another view is selected. This is a good place to deselect all elements.
     */
    void viewActivated(View source);

    /**
     * This method is called when the edit view window is closed. This is a good place to stop listening.
     */
    void viewCleared(View activeView);
}
