/*
 * Abstract base for items drawn on a Canvas. Each element holds an id, its parent, the shape it
 * was created with plus a separate working copy, width/height ratios taken from its size, and a
 * CanvasBorder. Subclasses supply painting, cursor choice and mouse handling. containsPoint
 * hit-tests against the working shape, and measures lines by their distance from the point.
 */
package at.draverel.toolkit.gui;

import at.draverel.toolkit.gui.resizeable.CanvasBorder;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

public abstract class CanvasElement
{
    private static final int DEFAULT_MAX_LINE_DST = 2;

    private int id;
    private Canvas parent;

    /**
     * shape is the working copy that getBounds returns and that containsPoint tests. origShape
     * keeps the object that was passed in, until setOriginalBounds replaces it.
     */
    private Shape shape;
    private Shape origShape;
    private float widthScale;
    private float heightScale;

    private CanvasBorder canvasBorder;

    public CanvasElement(Canvas parent, int id, int x, int y, int width, int height, Shape origShape, CanvasBorder canvasBorder)
    {
        this.parent = parent;
        this.id = id;
        this.origShape = origShape;
        this.canvasBorder = canvasBorder;
        // The two ratios are reciprocals, and a zero divisor gives 1. For example, width 40 and
        // height 20 give widthScale 2.0 and heightScale 0.5.
        this.widthScale = (height == 0 ? 1 : (float) width / (float) height);
        this.heightScale = (width == 0 ? 1 : (float) height / (float) width);

        // A fresh copy is made only for a Rectangle or a Line2D, so changes to the working shape
        // leave origShape untouched. Any other shape type leaves shape null until setBounds is
        // called.
        if (origShape instanceof Rectangle)
        {
            this.shape = new Rectangle(origShape.getBounds());
        }
        else if (origShape instanceof Line2D)
        {
            Line2D cast = ((Line2D) origShape);
            this.shape = new Line2D.Double(cast.getX1(), cast.getY1(), cast.getX2(), cast.getY2());
        }
    }

    public CanvasBorder getCanvasBorder()
    {
        return canvasBorder;
    }

    public float getWidthScale()
    {
        return widthScale;
    }

    public void setWidthScale(float widthScale)
    {
        this.widthScale = widthScale;
    }

    public float getHeightScale()
    {
        return heightScale;
    }

    public void setHeightScale(float heightScale)
    {
        this.heightScale = heightScale;
    }

    public int getId()
    {
        return id;
    }

    public Shape getOriginalBounds()
    {
        return origShape;
    }

    public Shape getBounds()
    {
        return shape;
    }

    public void setBounds(Shape s)
    {
        // This replaces only the working shape. getOriginalBounds keeps returning the earlier
        // original.
        this.shape = s;
    }

    public void setOriginalBounds(Shape s)
    {
        this.origShape = s;
    }

    public abstract void paint(Graphics g);

    public Canvas getParent()
    {
        return parent;
    }

    /**
     * Lines have no area, so a line is hit when the point lies within DEFAULT_MAX_LINE_DST (2)
     * pixels of the segment between its endpoints.
     */
    public boolean containsPoint(int x, int y)
    {
        if (shape instanceof Line2D)
        {
            Line2D line = (Line2D) shape;
            // ptSegDist measures to the finite segment, and the limit is inclusive. For the line
            // (0,0)-(10,0), the point (5,2) is at distance 2 and hits. The point (12,1) is at
            // about 2.24 from the nearest endpoint and misses.
            return (line.ptSegDist(x, y) <= DEFAULT_MAX_LINE_DST);
        }

        return shape.contains(x, y);
    }

    public abstract void handleMouseDragged(MouseEvent e, int startX, int startY, int mouseX, int mouseY, int deltaX, int deltaY, Shape oldShape);

    public abstract void handleMousePressed(MouseEvent e);

    public abstract void handleMouseClicked(MouseEvent e);

    public abstract void handleMouseReleased(MouseEvent e);

    public abstract int getCursor(int x, int y);

    @Override
    public String toString()
    {
        return "CanvasElement [id=" + id + ", parent=" + parent + ", bounds=" + shape + "]";
    }
}
