package at.draverel.toolkit.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The small box of a tree node that shows whether it can be expanded ('+') or collapsed ('-').
 * Any other sign draws the empty box.
 */
public class NodeIcon implements Icon
{
    private static final int SIZE = 9;

    private final char type;

    public NodeIcon(char type)
    {
        this.type = type;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        g.setColor(Color.WHITE);
        g.fillRect(x, y, SIZE - 1, SIZE - 1);
        g.setColor(Color.GRAY);
        g.drawRect(x, y, SIZE - 1, SIZE - 1);
        g.setColor(Color.BLACK);
        int middle = SIZE / 2;
        if (type == '-' || type == '+')
        {
            g.drawLine(x + 2, y + middle, x + SIZE - 3, y + middle);
        }
        if (type == '+')
        {
            g.drawLine(x + middle, y + 2, x + middle, y + SIZE - 3);
        }
    }

    @Override
    public int getIconWidth()
    {
        return SIZE;
    }

    @Override
    public int getIconHeight()
    {
        return SIZE;
    }
}
