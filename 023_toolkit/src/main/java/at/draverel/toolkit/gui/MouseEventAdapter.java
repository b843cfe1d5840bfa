/*
 * Reduces MouseListener to two overridable hooks. onDoubleClick fires for a left-button click with
 * count two. onPopupTrigger is checked on both press and release, because platforms flag the popup
 * trigger on different ones.
 */
package at.draverel.toolkit.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public abstract class MouseEventAdapter implements MouseListener
{
    public void onDoubleClick(MouseEvent e)
    {
    }

    public void onPopupTrigger(MouseEvent e)
    {
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
        {
            onDoubleClick(e);
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            onPopupTrigger(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            onPopupTrigger(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }
}
