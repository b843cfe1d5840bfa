package at.draverel.toolkit.gui;

import java.awt.Component;

/**
 * Base view, which needs to be implemented.
 */
public interface View {

    public Component getComponent();

    /**
     * ViewArea reads this again on every update to relabel the view's tab.
     */
    public String getTitle();

    public void addViewUpdateListener(final ViewUpdateListener listener);

    public void removeViewUpdateListener(final ViewUpdateListener listener);
}
