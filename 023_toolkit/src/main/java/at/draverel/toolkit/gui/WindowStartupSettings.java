package at.draverel.toolkit.gui;

import java.awt.Dimension;

/**
 * A class containing startup settings for an edit window.
 */
public class WindowStartupSettings {

    /**
     * Represents the desired size of the window.
     */
    private final Dimension preferredSize;

    /**
     * Indicates whether the window should be shown maximized.
     */
    private final boolean maximized;

    public WindowStartupSettings(int width, int height, boolean maximized) {
        // A negative width or height is raised to 0, so the size is never negative. For example,
        // (-5, 300) gives 0x300.
        this.preferredSize = new Dimension(Math.max(0, width), Math.max(0, height));
        this.maximized = maximized;
    }

    public Dimension getPreferredSize() {
        return preferredSize;
    }

    public boolean isMaximized() {
        return maximized;
    }
}
