/*
 * Tracks the internal frames shown on a Swing desktop pane and keeps a "Window" menu in step with
 * them. Frames enter through the addFrame variants, which place or center them and then register
 * them on the event thread. The manager listens to each frame, so closing one removes it from the
 * map, the desktop and the menu. A deque records activation order, so when a frame closes the most
 * recently active remaining frame is selected. The menu lists layer-1 frames sorted by title,
 * followed by a "Close all" item that is enabled while any frame is registered.
 */
package at.draverel.toolkit.gui;

import at.draverel.toolkit.log.ESLLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class InternalFramesManager implements InternalFrameListener {

    static ESLLogger logger = ESLLogger.getLogger(InternalFramesManager.class);

    /**
     * Snapshot of a frame's title at registration and of whether it gets a menu entry; since the
     * entry never changes, later title changes are not shown in the menu.
     */
    private static class OpenFramesEntry {

        private final String title;
        private final boolean visible;

        public OpenFramesEntry(String title, boolean visible) {
            this.title = title;
            this.visible = visible;
        }

        public String getTitle() {
            return title;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    private final JDesktopPane desktop;

    private final JMenu windowMenu;
    private final JMenuItem closeAllItem;

    /**
     * Registered frames. The size of this map decides whether Close all is enabled and whether the
     * ten-frame limit in getMenuItems applies.
     */
    private final Map<JInternalFrame, OpenFramesEntry> openFrames = new HashMap<JInternalFrame, OpenFramesEntry>();

    /**
     * Activation history with the most recently activated frame at the tail; each frame appears at
     * most once because activation removes it before re-adding it.
     */
    private final Deque<JInternalFrame> lastActiveFrames = new LinkedList<JInternalFrame>();

    public InternalFramesManager(JDesktopPane desktop) {
        this.desktop = desktop;

        windowMenu = new JMenu("Window");
        closeAllItem = new JMenuItem("Close all");
        closeAllItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                closeAllFrames();
            }
        });
        // Builds the menu once so it already shows a disabled Close all before any frame is added.
        updateMenu();
    }

    public JMenu getMenu() {
        return windowMenu;
    }

    /**
     * Placement happens at once, but registration and showing happen later on the event thread, so
     * the frame is not yet in openFrames when this returns.
     */
    public void addFrame(JInternalFrame frame, boolean centered, int layer) {
        if (centered) {
            InternalFrameUtils.centerFrame(frame, desktop);
        } else {
            InternalFrameUtils.placeFrame(frame, desktop);
        }
        addFrameIntern(frame, layer);
    }

    public void addFrame(JInternalFrame frame, int layer) {
        addFrame(frame, false, layer);
    }

    /**
     * The overloads without a layer use layer 1, the only layer whose frames get menu entries.
     */
    public void addFrame(JInternalFrame frame) {
        addFrame(frame, false, 1);
    }

    public void addFrameCentered(JInternalFrame frame, int layer) {
        addFrame(frame, true, layer);
    }

    public void addFrameCentered(JInternalFrame frame) {
        addFrame(frame, true, 1);
    }

    private void addFrameIntern(final JInternalFrame frame, final int layer) {
        // The map update, desktop add and listener registration run together on the event thread,
        // so the menu rebuilt at the end already includes the frame.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // only frames on layer 1 are listed in the window menu
                openFrames.put(frame, new OpenFramesEntry(frame.getTitle(), layer == 1));
                // The layer is passed as an Integer so the layered pane treats it as a layer
                // constraint rather than as a child index.
                desktop.add(frame, Integer.valueOf(layer));
                frame.addInternalFrameListener(InternalFramesManager.this);
                frame.setVisible(true);
                updateMenu();
            }
        });
    }

    /**
     * Rebuilds the whole menu: sorted frame items, a separator only when there is at least one
     * item, then Close all. Close all stays enabled while any frame is registered, including
     * frames on other layers that have no item.
     */
    private void updateMenu() {
        Collection<JMenuItem> menuItems = getMenuItems();

        windowMenu.removeAll();
        for (JMenuItem menuItem : menuItems) {
            windowMenu.add(menuItem);
        }
        if (menuItems.size() > 0) {
            windowMenu.addSeparator();
        }

        closeAllItem.setEnabled(openFrames.size() > 0);
        windowMenu.add(closeAllItem);
    }

    private Collection<JMenuItem> getMenuItems() {
        List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
        // Above ten registered frames no frame items are produced, leaving only Close all. The
        // count includes frames on other layers, so nine layer-1 frames plus two on layer 2 make
        // eleven and an empty list.
        if (openFrames.size() <= 10) {
            for (Map.Entry<JInternalFrame, OpenFramesEntry> entry : openFrames.entrySet()) {
                final JInternalFrame frame = entry.getKey();
                OpenFramesEntry openFramesEntry = entry.getValue();
                if (openFramesEntry.isVisible()) {
                    JMenuItem menuItem = new JMenuItem(openFramesEntry.getTitle());
                    menuItem.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            InternalFrameUtils.toFront(frame);
                        }
                    });
                    menuItems.add(menuItem);
                }
            }
        }

        // Sorted by title text because HashMap iteration order is unspecified.
        Collections.sort(menuItems, new Comparator<JMenuItem>() {

            @Override
            public int compare(JMenuItem left, JMenuItem right) {
                return left.getText().compareTo(right.getText());
            }
        });

        return menuItems;
    }

    private void closeAllFrames() {
        // Removing through the iterator before dispose means the closed callback that dispose
        // fires finds the frame already gone, so the map is not changed under this loop. That
        // callback then removes the frame from the desktop and rebuilds the menu.
        for (Iterator<JInternalFrame> iterator = openFrames.keySet().iterator(); iterator.hasNext();) {
            JInternalFrame internalFrame = iterator.next();
            iterator.remove();
            internalFrame.dispose();
        }
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
        JInternalFrame frame = e.getInternalFrame();
        // Detaches, drops the frame from the map and the desktop, and refreshes the menu. It then
        // removes the frame from the history before selecting the new tail, so the closed frame is
        // never reselected.
        frame.removeInternalFrameListener(this);
        openFrames.remove(frame);
        desktop.remove(frame);
        updateMenu();
        lastActiveFrames.remove(frame);
        activateLastActiveFrame();
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        JInternalFrame frame = e.getInternalFrame();
        // Remove followed by addLast moves a known frame to the tail; for example, history A,B,C
        // becomes B,C,A when A is activated.
        lastActiveFrames.remove(frame);
        lastActiveFrames.addLast(frame);
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
    }

    private void activateLastActiveFrame() {
        try {
            // An empty history selects nothing. A veto from setSelected is ignored, and the frame
            // stays unselected.
            if (!lastActiveFrames.isEmpty()) {
                JInternalFrame lastFrame = lastActiveFrames.getLast();
                lastFrame.setSelected(true);
            }
        } catch (PropertyVetoException e) {
        }
    }
}
