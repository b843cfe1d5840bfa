/*
 * Follows a shape that is being dragged out on a canvas and recomputes its bounds on each drag
 * event. handleMouseDragged clamps the mouse position to the view, picks a resize direction from
 * the signs of the drag deltas and passes it to calculateNewBounds. It then stores the result as
 * the bounds and derives the original bounds through calculateOriginalBounds, which removes the
 * view offset and scale and applies the stored rotation. The clamped mouse position and the
 * previous corner kept by the drag are handed to the border on each paint, so the drag must run
 * first.
 */
package at.draverel.toolkit.gui.resizeable;

import at.draverel.toolkit.gui.Canvas;
import at.draverel.toolkit.gui.CanvasElement;
import at.draverel.toolkit.gui.InsertionMode;
import at.draverel.toolkit.gui.ViewState;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

public class InsertingCanvasElement extends CanvasElement {

    /**
     * Shared across all instances and post-decremented in the constructor, so the first instance
     * gets Integer.MAX_VALUE, the next Integer.MAX_VALUE - 1, and so on.
     */
    private static int ID = Integer.MAX_VALUE;
    /**
     * Minimum edge length at scale 1; getRelativeMinSize multiplies it by the parent's scale.
     */
    private final static int ABSOLUTE_MIN_SIZE = 5;
    private final int imageWidth;
    private final int imageHeight;
    private final int rotation;
    /**
     * Cursor type inferred on the latest drag; it selects which edges calculateNewBounds moves.
     */
    private int lastCursor;
    /**
     * Clamped mouse position and the x/y given to the latest drag, kept only so that paint can
     * pass them to the border.
     */
    private int mouseX, mouseY, oldX, oldY;

    public InsertingCanvasElement(InsertionMode insertionMode, Canvas parent, int x, int y, Shape origBounds, int imageWidth, int imageHeight, int rotation) {
        // Starts with zero width and height. A rectangle insertion mode gets a ResizeableBorder
        // and any other mode gets a TwoPointInsertBorder.
        super(parent, ID--, x, y, 0, 0, origBounds, insertionMode.isRectangle() ? new ResizeableBorder() : new TwoPointInsertBorder());
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.rotation = rotation;
    }

    @Override
    public void paint(Graphics g) {
        // The style is always FULL_FOCUS, whatever the canvas focus is.
        getCanvasBorder().paintBorder(g, getBounds(), getBounds().getBounds().x, getBounds().getBounds().y, getBounds().getBounds().width, getBounds().getBounds().height, CanvasBorder.BorderStyle.FULL_FOCUS, mouseX, mouseY, oldX, oldY);
    }

    @Override
    public void handleMouseDragged(MouseEvent e, int deltaX, int deltaY, int x, int y, int w, int h, Shape origBounds) {
        ViewState state = getParent().getViewState();
        int tbx = state.getViewX();
        int tby = state.getViewY();
        int tbw = getParent().getWidth();
        int tbh = getParent().getHeight();
        // These upper limits are the view origin plus the parent's size, while the clamps below
        // use 0 rather than the view origin as the lower limit.
        int bbound = state.getViewX() + tbw;
        int rbound = state.getViewY() + tbh;
        mouseX = e.getX() < 0 ? 0 : e.getX();
        mouseY = e.getY() < 0 ? 0 : e.getY();
        mouseX = mouseX > bbound ? bbound : mouseX;
        mouseY = mouseY > rbound ? rbound : mouseY;
        this.oldX = x;
        this.oldY = y;
        // The direction comes from the delta signs rather than from the panel cursor.
        this.lastCursor = calculateCursorType(x, y, w, h, deltaX, deltaY);
        Shape newBounds = calculateNewBounds(e.isShiftDown(), lastCursor, deltaX, deltaY, tbx, tby, bbound, rbound, x, y, w, h);
        setBounds(newBounds);
        // The original bounds are recomputed from the just-clamped bounds on every drag, so the
        // two never drift apart.
        setOriginalBounds(calculateOriginalBounds(newBounds.getBounds()));
        getParent().getPanel().repaint();
    }

    /**
     * Removes the view offset, divides by the integer scale and then rotates in 90-degree steps.
     * Example: with view (100,50) and scale 2, bounds (120,70,40,20) become (10,10,20,10). Any
     * rotation other than 90, 180 or 270 skips the rotation.
     */
    public Rectangle calculateOriginalBounds(Rectangle newBounds) {
        ViewState state = getParent().getViewState();
        Rectangle rotatedBounds = new Rectangle((newBounds.x - state.getViewX()) / state.getScale(), (newBounds.y - state.getViewY()) / state.getScale(), newBounds.width / state.getScale(), newBounds.height / state.getScale());
        if (rotation == 90 || rotation == 180 || rotation == 270) {
            // The loop runs once per quarter turn, and each step passes the extent that
            // rotate90Degrees subtracts from. At 90 it runs once with imageHeight. At 180 it uses
            // imageWidth, then imageHeight. At 270 it uses imageHeight, imageWidth, then
            // imageHeight.
            for (int i = 0; i < rotation; i += 90) {
                int height = 0;
                if (rotation == 180) {
                    height = imageWidth;
                    if (i == 90) {
                        height = imageHeight;
                    }
                } else {
                    height = imageHeight;
                    if (i == 90) {
                        height = imageWidth;
                    }
                }
                rotatedBounds = rotate90Degrees(rotatedBounds, height);
            }
        }
        return rotatedBounds;
    }

    private Rectangle rotate90Degrees(Rectangle bounds, int height) {
        // Example with height 100: (10,20,30,40) becomes (20,100-30-10=60,40,30). Width and height
        // swap.
        return new Rectangle(bounds.y, height - bounds.width - bounds.x, bounds.height, bounds.width);
    }

    /**
     * Only the sign of each delta matters, not the position or size. Example: delta (3,-2) gives
     * NE, (0,5) gives S, and (-3,-2) reaches the NW check at the end.
     */
    private int calculateCursorType(int x, int y, int w, int h, int deltaX, int deltaY) {
        if (deltaX > 0 && deltaY > 0)
            return Cursor.SE_RESIZE_CURSOR;
        if (deltaX > 0 && deltaY < 0)
            return Cursor.NE_RESIZE_CURSOR;
        if (deltaX < 0 && deltaY > 0)
            return Cursor.SW_RESIZE_CURSOR;
        if (deltaX == 0 && deltaY > 0)
            return Cursor.S_RESIZE_CURSOR;
        if (deltaX == 0 && deltaY < 0)
            return Cursor.N_RESIZE_CURSOR;
        if (deltaX > 0 && deltaY == 0)
            return Cursor.E_RESIZE_CURSOR;
        if (deltaX < 0 && deltaY == 0)
            return Cursor.W_RESIZE_CURSOR;
        if (deltaY < 0 && deltaY < 0)
            return Cursor.NW_RESIZE_CURSOR;
        // When both deltas are zero, the result matches none of the resize branches, so
        // calculateNewBounds returns the rectangle unchanged.
        return Cursor.DEFAULT_CURSOR;
    }

    /**
     * Branches are checked in order: move, line shape, crosshair, then edge resizing. Each resize
     * cursor moves at most one horizontal and one vertical edge, and the opposite edges stay
     * fixed.
     */
    private Shape calculateNewBounds(boolean shiftDown, int cursorType, int deltaX, int deltaY, int minX, int minY, int maxX, int maxY, int x, int y, int width, int height) {
        if (cursorType == Cursor.MOVE_CURSOR) {
            if (getBounds() instanceof Rectangle) {
                Rectangle re = new Rectangle(x, y, width, height);
                re.translate(deltaX, deltaY);
                re.x = Math.max(re.x, minX);
                re.y = Math.max(re.y, minY);
                if (re.x + re.width > maxX) re.x = maxX - re.width;
                if (re.y + re.height > maxY) re.y = maxY - re.height;
                return re;
            } else if (getBounds() instanceof Line2D) {
                getBounds().getBounds().translate(deltaX, deltaY);
                getBounds().getBounds().x = Math.max(getBounds().getBounds().x, minX);
                getBounds().getBounds().y = Math.max(getBounds().getBounds().y, minY);
                if (getBounds().getBounds().x + getBounds().getBounds().width > maxX)
                    getBounds().getBounds().x = maxX - getBounds().getBounds().width;
                if (getBounds().getBounds().y + getBounds().getBounds().height > maxY)
                    getBounds().getBounds().y = maxY - getBounds().getBounds().height;
                return getBounds();
            }
        }
        // A line is always redrawn from the start point (x,y) to the clamped mouse position
        // multiplied by the parent's scale, whatever the cursor.
        if (getBounds() instanceof Line2D) {
            int rx = Math.round(mouseX * getParent().getScale());
            int ry = Math.round(mouseY * getParent().getScale());
            return new Line2D.Double(x, y, rx, ry);
        }
        // the crosshair spans a rectangle from the start point to the mouse position
        if (cursorType == Cursor.CROSSHAIR_CURSOR) {
            int rx = Math.round(mouseX * getParent().getScale());
            int ry = Math.round(mouseY * getParent().getScale());
            return new Line2D.Double(x, y, rx, ry).getBounds();
        }
        // With shift held on a corner, one delta is derived from the other through getWidthScale
        // or getHeightScale. Example: SE with deltaY 10 and a width scale of 1.5 gives deltaX 15.
        if (shiftDown) {
            if (cursorType == Cursor.SE_RESIZE_CURSOR) {
                deltaX = (int) (deltaY * getWidthScale());
            } else if (cursorType == Cursor.SW_RESIZE_CURSOR) {
                deltaX = -(int) (deltaY * getWidthScale());
            } else if (cursorType == Cursor.NE_RESIZE_CURSOR) {
                deltaY = -(int) (deltaX * getHeightScale());
            } else if (cursorType == Cursor.NW_RESIZE_CURSOR) {
                deltaY = (int) (deltaX * getHeightScale());
            }
        }
        // The right edge stays fixed. Example at scale 2 (minimum 10): x=100, width=50 and
        // deltaX=60 give x=160 and width -10. The width is then raised to 10 and x becomes 140.
        if (cursorType == Cursor.NW_RESIZE_CURSOR || cursorType == Cursor.W_RESIZE_CURSOR || cursorType == Cursor.SW_RESIZE_CURSOR) {
            int rbound = x + width;
            x = Math.max(minX, x + deltaX);
            width = rbound - x;
            if (width < getRelativeMinSize()) {
                width = getRelativeMinSize();
                x = Math.max(minX, rbound - width);
            }
        }
        // The top stays fixed, the bottom is clipped to maxY and the height is raised to the
        // minimum if needed.
        if (cursorType == Cursor.SW_RESIZE_CURSOR || cursorType == Cursor.S_RESIZE_CURSOR || cursorType == Cursor.SE_RESIZE_CURSOR) {
            int rh = height + deltaY;
            if (y + rh > maxY) {
                rh = maxY - y;
            }
            if (rh < getRelativeMinSize()) {
                rh = getRelativeMinSize();
            }
            height = rh;
        }
        // The left edge stays fixed and the right edge is clipped to maxX.
        if (cursorType == Cursor.SE_RESIZE_CURSOR || cursorType == Cursor.E_RESIZE_CURSOR || cursorType == Cursor.NE_RESIZE_CURSOR) {
            int rw = width + deltaX;
            if (x + rw > maxX) {
                rw = maxX - x;
            }
            if (rw < getRelativeMinSize()) {
                rw = getRelativeMinSize();
            }
            width = rw;
        }
        // This mirrors the west case: the bottom edge stays fixed, the top is clamped to minY and
        // the minimum height is applied.
        if (cursorType == Cursor.NE_RESIZE_CURSOR || cursorType == Cursor.N_RESIZE_CURSOR || cursorType == Cursor.NW_RESIZE_CURSOR) {
            int bbound = y + height;
            y = Math.max(minY, y + deltaY);
            height = bbound - y;
            if (height < getRelativeMinSize()) {
                height = getRelativeMinSize();
                y = Math.max(minY, bbound - height);
            }
        }
        return new Rectangle(x, y, width, height);
    }

    @Override
    public void handleMousePressed(MouseEvent e) {
    }

    @Override
    public void handleMouseClicked(MouseEvent e) {
    }

    @Override
    public void handleMouseReleased(MouseEvent e) {
    }

    @Override
    public int getCursor(int x, int y) {
        // The same cursor is returned for every position.
        return Cursor.DEFAULT_CURSOR;
    }
    
    private int getRelativeMinSize() {
        // Example: at scale 3 the minimum edge is 15.
        return ABSOLUTE_MIN_SIZE * getParent().getScale();
    }
}
