package at.draverel.toolkit.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A toggle button which triggers a popup menu. If the popup menu hides again, the button state is reset.<br>
 * <br>
 * The icon of the button is loaded via IconUtils.loadIcon(Class) for the supplied class.
 */
@SuppressWarnings("WeakerAccess")
public class PopupMenuButton extends JToggleButton {

    /**
     * Builds the button around the given menu. The toggle stays selected while the menu is open
     * and is cleared again when the menu hides.
     */
    public PopupMenuButton(final JPopupMenu popupMenu, String label, Class<?> resourceClass) {
        super(label);

        setIcon(IconUtils.loadIcon(resourceClass));
        setFocusable(false);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                // Opens the menu directly below the button, at its left edge; y is the button
                // height, e.g. 24 for a 24 px high button.
                popupMenu.show(e.getComponent(), 0, e.getComponent().getHeight());
            }
        });
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // This fires however the menu hides, whether an item was chosen or the menu was
                // dismissed, so the toggle never stays selected without a visible menu.
                setSelected(false);
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }
}
