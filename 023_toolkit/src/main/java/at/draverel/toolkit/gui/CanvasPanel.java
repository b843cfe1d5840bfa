/*
 * Paints the parent Canvas on a light-gray, layout-free panel. After the panel paints itself, it
 * paints each element in getElementsInOrder order, so later elements draw over earlier ones.
 */
package at.draverel.toolkit.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class CanvasPanel extends JPanel
{
    private Canvas parent;

    public CanvasPanel(Canvas parent)
    {
        super(null);

        this.parent = parent;

        setBackground(Color.LIGHT_GRAY);
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);

        for (CanvasElement ele : parent.getElementsInOrder())
        {
            ele.paint(g);
        }
    }

}
