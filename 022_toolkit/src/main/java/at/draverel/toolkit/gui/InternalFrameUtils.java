package at.draverel.toolkit.gui;

import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Placement and activation of internal frames on a desktop pane.
 */
public final class InternalFrameUtils {

    /** Offset from one cascaded frame to the next. */
    private static final int CASCADE_OFFSET = 25;

    private InternalFrameUtils() {
    }

    /**
     * Centers the frame, at its current size, on the desktop; a frame larger than the desktop
     * keeps its top left corner on it.
     */
    public static void centerFrame(JInternalFrame frame, JDesktopPane desktop) {
        Dimension desktopSize = desktop.getSize();
        Dimension frameSize = frame.getSize();
        frame.setLocation(Math.max(0, (desktopSize.width - frameSize.width) / 2),
            Math.max(0, (desktopSize.height - frameSize.height) / 2));
    }

    /**
     * Places the frame below and right of the frames already on the desktop, in cascade, starting
     * again at the top left corner where the frame would no longer fit.
     */
    public static void placeFrame(JInternalFrame frame, JDesktopPane desktop) {
        int offset = desktop.getAllFrames().length * CASCADE_OFFSET;
        Dimension desktopSize = desktop.getSize();
        Dimension frameSize = frame.getSize();
        if (offset + frameSize.width > desktopSize.width || offset + frameSize.height > desktopSize.height) {
            offset = 0;
        }
        frame.setLocation(offset, offset);
    }

    /**
     * Brings the frame to the front and selects it, restoring it first if it is iconified.
     */
    public static void toFront(JInternalFrame frame) {
        try {
            if (frame.isIcon()) {
                frame.setIcon(false);
            }
            frame.setSelected(true);
        } catch (PropertyVetoException exc) {
            // the frame refused; it is still brought to the front
        }
        frame.toFront();
    }
}
