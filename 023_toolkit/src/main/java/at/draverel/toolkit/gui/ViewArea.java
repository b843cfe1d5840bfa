/*
 * Hosts views as tabs of a JTabbedPane and listens to each added view for updates. Each tab gets a
 * JLabel as its tab component, so viewUpdated can retitle the tab by looking it up through the
 * view's component. Activation requests switch tabs only when the area was built to allow them.
 */
package at.draverel.toolkit.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * An area containing views which can be activated or deactivated by the user.
 */
public class ViewArea implements ViewUpdateListener {

    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final boolean allowActivation;

    public ViewArea(final boolean allowActivation) {
        tabbedPane.setFocusable(false);
        this.allowActivation = allowActivation;
    }

    public Component getComponent() {
        return tabbedPane;
    }

    /**
     * Adds a view. Also registers the view update listener.
     */
    public void addView(final View view) {
        tabbedPane.addTab(view.getTitle(), view.getComponent());
        // Tabs are found through the view's component, so each view needs its own component within
        // one area.
        tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(view.getComponent()), new JLabel(view.getTitle()));
        view.addViewUpdateListener(this);
    }

    /**
     * Removes a view. Also unregisters the view update listener.
     */
    public void removeView(final View view) {
        // Unregistering before the tab is removed keeps update callbacks from arriving for a view
        // whose tab is already gone.
        view.removeViewUpdateListener(this);
        tabbedPane.remove(view.getComponent());
    }

    @Override
    public void viewUpdated(View view) {
        // The cast relies on addView having installed a JLabel as this tab's component.
        JLabel label = (JLabel) tabbedPane.getTabComponentAt(tabbedPane.indexOfComponent(view.getComponent()));
        label.setText(view.getTitle());
    }

    @Override
    public void viewCleared(View view) {

    }

    @Override
    public void viewActivated(View view) {
        // With activation disallowed, the selected tab stays under the user's control.
        if (allowActivation) {
            tabbedPane.setSelectedComponent(view.getComponent());
        }
    }

    public Component getActivatedComponent() {
        return tabbedPane.getSelectedComponent();
    }

    public void setViewEnabled(final View view, boolean enabled) {
        tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(view.getComponent()), enabled);
    }
}
