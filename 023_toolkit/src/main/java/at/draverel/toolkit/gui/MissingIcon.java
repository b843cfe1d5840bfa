/*
 * Paints a fixed-size placeholder with Java2D, and renders itself into an ARGB image through the
 * same paint routine.
 */
package at.draverel.toolkit.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * Placeholder for an icon whose resource is missing: a white square with a red cross.
 */
public class MissingIcon implements Icon
{
    private final int width;
    private final int height;

    public MissingIcon(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // Draws on a copy of the Graphics, so the colour and stroke set below do not reach the
        // caller's context; dispose releases only that copy.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(Color.WHITE);
        g2.fillRect(x, y, width, height);
        g2.setColor(Color.GRAY);
        // Inset by one because drawRect covers width + 1 pixels: a 16-pixel icon gets its outline
        // on x to x + 15.
        g2.drawRect(x, y, width - 1, height - 1);
        g2.setColor(Color.RED);
        g2.setStroke(new BasicStroke(2));
        // The diagonals start 3 pixels inside each corner: for 16 by 16, from 3,3 to 12,12.
        g2.drawLine(x + 3, y + 3, x + width - 4, y + height - 4);
        g2.drawLine(x + 3, y + height - 4, x + width - 4, y + 3);
        g2.dispose();
    }

    @Override
    public int getIconWidth()
    {
        return width;
    }

    @Override
    public int getIconHeight()
    {
        return height;
    }

    /**
     * The icon drawn on a new image of its size.
     */
    public Image toImage()
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        // paintIcon never reads its component argument, so null does no harm here.
        paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }
}
