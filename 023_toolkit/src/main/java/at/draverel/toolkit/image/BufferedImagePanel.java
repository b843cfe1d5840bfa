/*
 * Swing panel that paints a BufferedImage scaled by a factor inside a margin of border pixels.
 * Each change of image or scale recomputes the preferred size, which a surrounding JScrollPane
 * reads to size its scroll bars, and then revalidates and repaints. paint draws into the same
 * scaled rectangle, so the two size calculations must stay in step.
 */
package at.draverel.toolkit.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Component which allows you to display a {@link java.awt.image.BufferedImage} on swing components including scrolling
 * panels.
 *
 */
public class BufferedImagePanel extends JPanel
{
    private static final double DEFAULT_SCALE = 1;
    private static final int DEFAULT_BORDER = 1;
    private static final Color DEFAULT_BACKGROUND_COLOR = Color.LIGHT_GRAY;

    private BufferedImage image;
    private double scale;
    private int border;

    public BufferedImagePanel( BufferedImage image )
    {
        this( image, DEFAULT_SCALE, DEFAULT_BORDER, DEFAULT_BACKGROUND_COLOR );
    }


    public BufferedImagePanel( BufferedImage image, double scale )
    {
        this( image, scale, DEFAULT_BORDER, DEFAULT_BACKGROUND_COLOR );
    }


    public BufferedImagePanel( BufferedImage image, double scale, int border, Color backgroundColor )
    {
        // No layout manager; the panel's size comes from the preferred size set in applyImageSize.
        super( null );
        this.image = image;
        this.scale = scale;
        this.border = border;
        setBackground( backgroundColor );
        applyImageSize();
    }


    public void changeImage( BufferedImage image )
    {
        // A null image is ignored, so the previous image stays shown.
        if ( image != null )
        {
            this.image = image;
            applyImageSize();
        }
    }


    public void setScale( double scale )
    {
        this.scale = scale;
        applyImageSize();
    }


    public double getScale()
    {
        return scale;
    }


    private void applyImageSize()
    {
        if ( image != null )
        {
            // Example: a 200x100 image at scale 2 with border 1 gives 402x202; with no image the
            // preferred size is left unchanged.
            int scaledWidth = ( int ) Math.round( image.getWidth() * scale ) + 2 * border;
            int scaledHeight = ( int ) Math.round( image.getHeight() * scale ) + 2 * border;
            Dimension contentSize = new Dimension( scaledWidth, scaledHeight );
            setPreferredSize( contentSize );
            revalidate();
            repaint();
        }
    }


    @Override
    public void paint( Graphics g )
    {
        super.paint( g );
        if ( image != null )
        {
            int scaledWidth = ( int ) Math.round( image.getWidth() * scale );
            int scaledHeight = ( int ) Math.round( image.getHeight() * scale );

            // Scales the whole source image into the rectangle from (border, border) to
            // (border+scaledWidth, border+scaledHeight), over the background drawn by super.paint.
            g.drawImage( image, border, border, scaledWidth + border, scaledHeight + border, 0, 0, image.getWidth(),
                    image.getHeight(), null );
        }
    }


    public int getImageWidth()
    {
        // Without an image the width is derived back from the preferred size minus both margins.
        return image != null ? image.getWidth() : getPreferredSize().width - 2 * border;
    }


    public int getImageHeight()
    {
        return image != null ? image.getHeight() : getPreferredSize().height - 2 * border;
    }
}
