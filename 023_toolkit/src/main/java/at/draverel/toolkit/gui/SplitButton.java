/*
 * A button split into a left label that runs an action listener and a right arrow label that
 * toggles a popup menu below the button, with a vertical separator between them. Each of the three
 * mouse listeners reacts on press, not click: it calls doClick for the pressed look and the
 * button's own action listeners, then hands over to handleLeftButton or handlePopupButton. Presses
 * on the button's own area outside the two labels are assigned to a half by their x position
 * relative to the separator.
 */
package at.draverel.toolkit.gui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class SplitButton extends JButton {
    // Members
    private JLabel leftButton;
    private JLabel rightButton;
    private JPopupMenu popupMenu;
    private ActionListener leftButtonActionListener;
    /**
     * The separator's x position also decides which half a press on the button's own area belongs
     * to.
     */
    private JSeparator separator = new JSeparator(SwingConstants.VERTICAL);

    public SplitButton(JLabel _leftButton, ActionListener _leftButtonActionListener, JPopupMenu _popupMenu) {
        // Create our custom controls
        leftButton = _leftButton;
        leftButtonActionListener = _leftButtonActionListener;
        // The left label must be non-null, since a listener is attached to it right away.
        leftButton.addMouseListener(new MouseListener() {
            public void mouseReleased(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                SplitButton.this.doClick();
                handleLeftButton(e);
            }

            public void mouseExited(MouseEvent e) {
                // Leaving a label clears rollover so the button stops looking hovered; entering
                // sets it only when rollover is enabled.
                SplitButton.this.getModel().setRollover(false);
            }

            public void mouseEntered(MouseEvent e) {
                if (SplitButton.this.isRolloverEnabled()) {
                    SplitButton.this.getModel().setRollover(true);
                }
            }

            public void mouseClicked(MouseEvent e) {
            }
        });
        popupMenu = _popupMenu;
        rightButton = new JLabel(IconUtils.loadIcon("splitButtonDropDown"));
        rightButton.addMouseListener(new MouseListener() {
            public void mouseReleased(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                SplitButton.this.doClick();
                handlePopupButton();
            }

            public void mouseExited(MouseEvent e) {
                SplitButton.this.getModel().setRollover(false);
            }

            public void mouseEntered(MouseEvent e) {
                if (SplitButton.this.isRolloverEnabled()) {
                    SplitButton.this.getModel().setRollover(true);
                }
            }

            public void mouseClicked(MouseEvent e) {
            }
        });
        setFocusable(false);
        addMouseListener(new MouseListener() {
            public void mouseReleased(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                SplitButton.this.doClick();
                // The event and the separator's x are both in the button's coordinates: with the
                // separator at x 40, a press at x 30 runs the left action and one at x 45 toggles
                // the popup.
                if (e.getX() < separator.getX())
                    handleLeftButton(e);
                else
                    handlePopupButton();
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
                if (SplitButton.this.isRolloverEnabled()) {
                    SplitButton.this.getModel().setRollover(true);
                }
            }

            public void mouseClicked(MouseEvent e) {
            }
        });

        // Arrange components
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        add(leftButton);
        // Gaps of 5 pixels before and 2 after the separator, plus 2 at the end, space the parts
        // along the line axis.
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(separator);
        add(Box.createRigidArea(new Dimension(2, 0)));
        add(rightButton);
        add(Box.createRigidArea(new Dimension(2, 0)));
    }

    // Handle the regular button
    private void handleLeftButton(MouseEvent e) {
        if (leftButtonActionListener != null) {
            // The event source is whichever component received the press, label or button, and the
            // command is always "click"; with no listener the press only has doClick's effect.
            leftButtonActionListener.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "click"));
        }
    }

    // Handle the popup button
    private void handlePopupButton() {
        // A press while the menu is showing hides it, so the right half works as a toggle.
        if (popupMenu.isVisible()) {
            popupMenu.setVisible(false);
        } else {
            // Packing sizes the menu to its items before it is shown at the button's left edge,
            // one pixel above its bottom so the two overlap by a pixel.
            popupMenu.pack();
            Point pos = new Point();
            pos.x = 0;
            pos.y = this.getHeight() - 1;
            popupMenu.show(this, pos.x, pos.y);
            popupMenu.setVisible(true);
        }
    }

    public JLabel getLeftButton() {
        return leftButton;
    }

    public JLabel getRightButton() {
        return rightButton;
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public ActionListener getLeftButtonActionListener() {
        return leftButtonActionListener;
    }
}
