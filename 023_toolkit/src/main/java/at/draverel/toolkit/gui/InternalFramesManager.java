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

/**
 * This class <ol> <li>handles the placement of internal frames in a desktop
 * pane</li> <li>keeps track of open internal frames in a desktop pane</li>
 * <li>provides a dynamically updated JMenu which can be used to activate any
 * open internal frame</li> <li>handles closing of internal frames to clean up
 * resources</li> </ol>
 *
 *
 */
public class InternalFramesManager implements InternalFrameListener
{
    static ESLLogger logger = ESLLogger.getLogger(InternalFramesManager.class);

    private final JDesktopPane desktop;

    private final JMenu windowMenu;

    private final JMenuItem closeAllItem;

    private static class OpenFramesEntry
    {

        private final String title;

        private final boolean visible;

        public OpenFramesEntry(String title, boolean visible)
        {
            this.title = title;
            this.visible = visible;
        }

        public String getTitle()
        {
            return title;
        }

        public boolean isVisible()
        {
            return visible;
        }
    }

    /**
     * Holds every frame registered through addFrame. The title is captured at that moment, along
     * with whether the frame gets a menu item.
     */
    private final Map<JInternalFrame, OpenFramesEntry> openFrames = new HashMap<JInternalFrame, OpenFramesEntry>();

    /**
     * The most recently activated frame is at the tail. Each frame appears at most once.
     */
    private final Deque<JInternalFrame> lastActiveFrames = new LinkedList<JInternalFrame>();

    /**
     * Constructor
     *
     * @param desktop
     *            the desktop pane to manage
     */
    public InternalFramesManager(JDesktopPane desktop)
    {
        this.desktop = desktop;
        windowMenu = new JMenu("Window");
        closeAllItem = new JMenuItem("Close all");
        closeAllItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                closeAllFrames();
            }
        });
        // The initial menu holds only the "Close all" item, and it starts disabled.
        updateMenu();
    }

    /**
     * Get a JMenu representation of currently open internal frames such that the
     * user can activate any open internal frame
     *
     * @return a menu
     */
    public JMenu getMenu()
    {
        return windowMenu;
    }

    /**
     * Add a new internal frame to the desk top pane. The new frame is either
     * centered or placed via {@link InternalFrameUtils#placeFrame}.
     *
     * @param frame
     *            the frame to add
     * @param forceCentered
     *            force centering of the frame (default size!)
     * @param layer
     *            The z order of the internal frame
     */
    public void addFrame(JInternalFrame frame, boolean forceCentered, int layer)
    {
        // Placement happens immediately. Registration and showing are deferred to the event
        // dispatch thread.
        if (forceCentered)
        {
            InternalFrameUtils.centerFrame(frame, desktop);
        }
        else
        {
            InternalFrameUtils.placeFrame(frame, desktop);
        }

        addFrameIntern(frame, layer);
    }

    public void addFrame(JInternalFrame frame, int layer)
    {
        this.addFrame(frame, false, layer);
    }

    /**
     * Add a new internal frame to the desk top pane on layer 1. The new frame
     * is placed via {@link InternalFrameUtils#placeFrame}.
     *
     * @param frame
     *            the frame to add
     */
    public void addFrame(JInternalFrame frame)
    {
        this.addFrame(frame, false, 1);
    }

    /**
     * Add a new internal frame to the desk top pane. The new frame will be
     * centered in the desk top pane. The default look and feel specific size
     * will be used.
     *
     * @param frame
     *            the frame to add
     * @param layer
     *            The z order of the internal frame
     */
    public void addFrameCentered(JInternalFrame frame, int layer)
    {
        this.addFrame(frame, true, layer);
    }

    /**
     * Add a new internal frame to the desk top pane on layer 1. The new frame
     * will be centered in the desk top pane. The default look and feel
     * specific size will be used.
     *
     * @param frame
     *            the frame to add
     */
    public void addFrameCentered(JInternalFrame frame)
    {
        this.addFrame(frame, true, 1);
    }

    private void addFrameIntern(final JInternalFrame frame, final int layer)
    {
        // This runs later on the event dispatch thread, so the map, desktop and menu are not yet
        // updated when addFrame returns.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // only frames on layer 1 are listed in the window menu
                openFrames.put(frame, new OpenFramesEntry(frame.getTitle(), layer == 1));
                // The layer is boxed as an Integer so the desktop pane treats it as a layer. A
                // plain int would select the add overload that takes a child index.
                desktop.add(frame, Integer.valueOf(layer));
                frame.addInternalFrameListener(InternalFramesManager.this);
                frame.setVisible(true);
                updateMenu();
            }
        });
    }

    /**
     * Reread the open frames from hash map and organize them in the menu in an
     * alphabetical sorted fashion.
     *
     * If there are more then 10 internal frames the menu item which activates
     * the open internal frames are not added anymore since this feature is
     * useless if one has to scroll the menu.
     */
    private void updateMenu()
    {
        // The menu is rebuilt from scratch on each change. "Close all" is enabled whenever any
        // frame is registered, including frames on other layers that get no menu item.
        Collection<JMenuItem> menuItems = getMenuItems();
        windowMenu.removeAll();
        for (JMenuItem item : menuItems)
        {
            windowMenu.add(item);
        }
        if (menuItems.size() > 0)
        {
            windowMenu.addSeparator();
        }
        closeAllItem.setEnabled(openFrames.size() > 0);
        windowMenu.add(closeAllItem);
    }

    /**
     * Return a collection of menu items which can be used to activate any open
     * frame contained in hash map. Each menu item has an action listener which
     * calls the {@link InternalFrameUtils#toFront(JInternalFrame)} method
     * whenever the menu item is activated.
     *
     * If there are more then 10 internal frames no menu items are returned.
     *
     * @return a collection of menu items used to activate
     */
    private Collection<JMenuItem> getMenuItems()
    {
        List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
        // The limit of 10 counts every registered frame, listed or not. With 11 frames, the menu
        // shows only "Close all".
        if (openFrames.size() <= 10)
        {
            Iterator<Map.Entry<JInternalFrame, OpenFramesEntry>> iter = openFrames.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<JInternalFrame, OpenFramesEntry> entry = iter.next();
                final JInternalFrame frame = entry.getKey();
                OpenFramesEntry openFramesEntry = entry.getValue();
                if (openFramesEntry.isVisible())
                {
                    JMenuItem menuItem = new JMenuItem(openFramesEntry.getTitle());
                    menuItem.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent ae)
                        {
                            InternalFrameUtils.toFront(frame);
                        }
                    });
                    menuItems.add(menuItem);
                }
            }
        }
        // HashMap iteration order is unspecified, so the items are sorted by title to keep the
        // menu stable.
        Collections.sort(menuItems, new Comparator<JMenuItem>()
        {
            @Override
            public int compare(JMenuItem o1, JMenuItem o2)
            {
                return o1.getText().compareTo(o2.getText());
            }
        });
        return menuItems;
    }

    private void closeAllFrames()
    {
        // The frame is removed through the iterator before dispose because dispose fires the
        // closed event. Its handler removes the same frame from the map again, which then finds
        // nothing and leaves the iteration valid.
        Iterator<JInternalFrame> iter = openFrames.keySet().iterator();
        while (iter.hasNext())
        {
            JInternalFrame frames = iter.next();
            iter.remove();
            frames.dispose();
        }
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent ife)
    {
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent ife)
    {
    }

    /**
     * When the internal frame is closed it is removed from the desktop and the
     * menu of open frames is updated.
     */
    @Override
    public void internalFrameClosed(InternalFrameEvent ife)
    {
        // Order matters here. The frame leaves the map before updateMenu so that its item
        // disappears, and it leaves lastActiveFrames before the previous frame is reactivated.
        JInternalFrame frame = ife.getInternalFrame();
        frame.removeInternalFrameListener(this);
        openFrames.remove(frame);
        desktop.remove(frame);
        updateMenu();
        lastActiveFrames.remove(frame);
        activateLastActiveFrame();
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent ife)
    {
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent ife)
    {
    }

    /**
     * This method takes the activated internal frame (from the event) and
     * moves it to the end of the stack of last active internal frames.
     */
    @Override
    public void internalFrameActivated(InternalFrameEvent ife)
    {
        // Removing and then adding at the tail moves an already known frame instead of adding a
        // duplicate.
        JInternalFrame frame = ife.getInternalFrame();
        lastActiveFrames.remove(frame);
        lastActiveFrames.addLast(frame);
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent ife)
    {
    }

    /**
     * Try to select the last active frame on the stack as new active internal
     * frame.
     */
    private void activateLastActiveFrame()
    {
        try
        {
            // With an empty stack, nothing is selected. A vetoed selection is ignored and leaves
            // the selection as it is.
            if (!lastActiveFrames.isEmpty())
            {
                JInternalFrame lastFrame = lastActiveFrames.getLast();
                lastFrame.setSelected(true);
            }
        }
        catch (PropertyVetoException thrown)
        {
            // ignore
            return;
        }
    }
}
