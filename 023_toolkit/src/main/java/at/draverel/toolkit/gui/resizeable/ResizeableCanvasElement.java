/*
 * Lets a placed element be moved or resized by dragging. The drag reads the panel's current cursor
 * type to choose between moving, moving a line end point and resizing edges. It then derives the
 * original bounds from the new on-canvas bounds and stores both. paint chooses the border style
 * from the canvas focus ids, and getCursor asks the border which cursor fits a point.
 */
package at.draverel.toolkit.gui.resizeable;

import at.draverel.toolkit.gui.Canvas;
import at.draverel.toolkit.gui.CanvasElement;
import at.draverel.toolkit.gui.ViewState;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * A canvas element that can be moved and resized by dragging.
 * Its border is drawn depending on whether the element is focused or slightly focused, and the
 * cursor of the canvas panel decides whether a drag moves or resizes the element.
 */
public class ResizeableCanvasElement extends CanvasElement {

	/**
	 * Minimum edge length at scale 1; getRelativeMinSize multiplies it by the parent's scale.
	 */
	private final static int ABSOLUTE_MIN_SIZE = 5;
	private final int imageHeight, imageWidth;
	private final int rotation;
	/**
	 * Clamped mouse position and the x/y given to the latest drag, kept only so that paint can
	 * pass them to the border.
	 */
	private int mouseX, mouseY, oldX, oldY;
	
	public ResizeableCanvasElement(Canvas container, int id, int x, int y, int w, int h, Shape origBounds, int imageHeight, int imageWidth, int rotation, CanvasBorder border) {
		super(container, id, x, y, w, h, origBounds, border);
		this.imageHeight = imageHeight;
		this.imageWidth = imageWidth;
		this.rotation = rotation;
	}

	@Override
	public String toString() {
		return "ResizeableCanvasElement [" + super.toString() + "]";
	}
	
	@Override
	public void paint(Graphics g) {
		Rectangle r = super.getBounds().getBounds();
		CanvasBorder.BorderStyle style = CanvasBorder.BorderStyle.SHOW_BOUNDS;
		// Full focus takes priority over slight focus; any other element gets SHOW_BOUNDS.
		if(getParent().getElementFocused() == getId())
			style = CanvasBorder.BorderStyle.FULL_FOCUS; 
		else if(getParent().getElementSlightlyFocused() == getId())
			style = CanvasBorder.BorderStyle.SLIGHT_FOCUS;
		getCanvasBorder().paintBorder(g, getBounds(), r.x, r.y, r.width, r.height, style, mouseX, mouseY, oldX, oldY);
	}

    @Override
    public void handleMouseDragged(MouseEvent e, int deltaX, int deltaY, int x, int y, int w, int h, Shape origBounds) {
        ViewState state = getParent().getViewState();
        int tbx = state.getViewX();
        int tby = state.getViewY();
        int tbw = getParent().getWidth();
        int tbh = getParent().getHeight();
        // These upper limits are the view origin plus the parent's size, while the mouse clamps
        // below use 0 as the lower limit.
        int bbound = state.getViewX() + tbw;
        int rbound = state.getViewY() + tbh;
        mouseX = e.getX() < 0 ? 0 : e.getX();
        mouseY = e.getY() < 0 ? 0 : e.getY();
        mouseX = mouseX > bbound ? bbound : mouseX;
        mouseY = mouseY > rbound ? rbound : mouseY;
        this.oldX = x;
        this.oldY = y;
        // The action follows whatever cursor the panel currently shows, not the delta signs.
        Shape newBounds = calculateNewBounds(e.isShiftDown(), getParent().getPanel().getCursor().getType(), deltaX, deltaY, tbx, tby, bbound, rbound, x, y, w, h, origBounds);
        Shape newOrigBounds = calculateOriginalBounds(newBounds); 
        setOriginalBounds(newOrigBounds);
        // Unlike the inserting element, this method does not trigger a repaint.
        setBounds(newBounds);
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

    public Shape calculateOriginalBounds(Shape newBounds) {
		ViewState state = getParent().getViewState();
		// A line keeps its coordinates without removing the view offset or scale. Only its end
		// points are turned about the centre of the line's integer bounds.
		if (newBounds instanceof Line2D) {
			if(rotation == 90 || rotation == 180 || rotation == 270) {
				Line2D line = (Line2D) newBounds;
				Line2D newLine = new Line2D.Double();
				newLine.setLine(line);
				double radians = Math.toRadians(rotation);
				double x1 = newLine.getX1() - newLine.getBounds().getCenterX();
				double y1 = newLine.getY1() - newLine.getBounds().getCenterY();
				// Example at 90 degrees (cos 0, sin 1): for the line (0,0)-(10,4) the centre is
				// (5,2), and the end points map to (3,7) and (7,-3). Both points are computed
				// before setLine, so they share the same centre.
				double rx1 = newLine.getBounds().getCenterX() - (x1 * Math.cos(radians)) + (y1 * Math.sin(radians));
				double ry1 = newLine.getBounds().getCenterY() - (x1 * Math.sin(radians)) - (y1 * Math.cos(radians));
				double x2 = newLine.getX2() - newLine.getBounds().getCenterX();
				double y2 = newLine.getY2() - newLine.getBounds().getCenterY();
				double rx2 = newLine.getBounds().getCenterX() - (x2 * Math.cos(radians)) + (y2 * Math.sin(radians));
				double ry2 = newLine.getBounds().getCenterY() - (x2 * Math.sin(radians)) - (y2 * Math.cos(radians));
				newLine.setLine(rx1, ry1, rx2, ry2);
				return newLine;
			}
			return newBounds;
		} else {
			Rectangle origBounds = newBounds.getBounds();
			// The rectangle path matches InsertingCanvasElement: the view offset is removed, the
			// result is divided by the integer scale and then rotated in quarter turns.
			Rectangle rotatedBounds = new Rectangle((origBounds.x - state.getViewX()) / state.getScale(), (origBounds.y - state.getViewY()) / state.getScale(), origBounds.width / state.getScale(), origBounds.height / state.getScale());
			if(rotation == 90 || rotation == 180 || rotation == 270) {
				// At 90 there is one step with imageHeight. At 180 the steps use imageWidth, then
				// imageHeight. At 270 they use imageHeight, imageWidth, then imageHeight.
				for(int i = 0; i < rotation; i += 90) {
					int height = 0;
					if(rotation == 180) {
						height = imageWidth;
						if(i == 90) {
							height = imageHeight;
						}
					} else {
						height = imageHeight;
						if(i == 90) {
							height = imageWidth;
						}
					}
					rotatedBounds = rotate90Degrees(rotatedBounds, height);
				}
			}
			return rotatedBounds;
		}
    }

    private Rectangle rotate90Degrees(Rectangle bounds, int height) {
		// Example with height 100: (10,20,30,40) becomes (20,60,40,30).
		return new Rectangle(bounds.y, height - bounds.width - bounds.x, bounds.height, bounds.width);
	}

	/**
	 * The shape passed as origBounds, not the current bounds, decides how a move is applied. A
	 * move on any other shape falls through to the resize code, which matches no branch and
	 * returns the rectangle unchanged.
	 */
	private Shape calculateNewBounds(boolean shiftDown, int cursorType, int deltaX, int deltaY, int minX, int minY, int maxX, int maxY, int x, int y, int w, int h, Shape origBounds) {
		if (cursorType == Cursor.MOVE_CURSOR) {
			if (origBounds instanceof Rectangle) {
				Rectangle re = new Rectangle(x, y, w, h);
				// The rectangle is shifted by the deltas and then pushed back inside the min/max
				// limits. It keeps its size, so only its position changes.
				re.translate(deltaX, deltaY);
				re.x = Math.max(re.x, minX);
				re.y = Math.max(re.y, minY);
				if (re.x + re.width > maxX)
					re.x = maxX - re.width;
				if (re.y + re.height > maxY)
					re.y = maxY - re.height;
				return re;
			} else if (origBounds instanceof Line2D) {
				Line2D line = (Line2D) origBounds;
				Line2D newLine = new Line2D.Double();
				newLine.setLine(line);
				AffineTransform af = AffineTransform.getTranslateInstance(deltaX, deltaY);
				Point2D[] oldPoints = new Point2D[2];
				oldPoints[0] = newLine.getP1();
				oldPoints[1] = newLine.getP2();
				Point2D[] points = new Point2D[2];
				points[0] = new Point2D.Double();
				points[1] = new Point2D.Double();
				// Both end points are translated by the deltas.
				af.transform(oldPoints, 0, points, 0, 2);
				// Each end point is clamped to 0 through maxX and 0 through maxY on its own, so a
				// line pushed against an edge can change its shape.
				for(Point2D point : points) {
					if(point.getX() < 0)
						point.setLocation(0, point.getY());
					if(point.getX() > maxX)
						point.setLocation(maxX, point.getY());
					if(point.getY() < 0)
						point.setLocation(point.getX(), 0);
					if(point.getY() > maxY)
						point.setLocation(point.getX(), maxY);
				}
				newLine.setLine(points[0], points[1]);
				return newLine;
			}
		} 
		// the crosshair moves the grabbed end point of a line to the mouse position
		if (cursorType == Cursor.CROSSHAIR_CURSOR) {
            // The mouse position is multiplied by the parent's scale.
            int rx = Math.round(mouseX * getParent().getScale());
            int ry = Math.round(mouseY * getParent().getScale());
            if(getBounds() instanceof Line2D) {
				Line2D line = (Line2D) getBounds();
				// For an existing line, the TwoPointBorder's isP1 decides which end point follows
				// the mouse, and the other end point stays put.
				if(((TwoPointBorder) getCanvasBorder()).isP1()) {
					return new Line2D.Double(rx, ry, line.getX2(), line.getY2());
				} else {
					return new Line2D.Double(line.getX1(), line.getY1(), rx, ry);
				}
            }
			// Any other shape is replaced by a new line from (x,y) to the mouse position.
			return new Line2D.Double(x, y, rx, ry);
		}
		// With shift held on a corner, one delta is derived from the other through getWidthScale
		// or getHeightScale. Example: NE with deltaX 8 and a height scale of 0.5 gives deltaY -4.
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
		// The right edge stays fixed, x is clamped to minX and the width is kept at least the
		// minimum.
		if (cursorType == Cursor.NW_RESIZE_CURSOR || cursorType == Cursor.W_RESIZE_CURSOR || cursorType == Cursor.SW_RESIZE_CURSOR) {
			int rbound = x + w;
			x = Math.max(minX, x + deltaX);
			w = rbound - x;
			if (w < getRelativeMinSize()) {
				w = getRelativeMinSize();
				x = Math.max(minX, rbound - w);
			}
		}
		// The bottom grows by deltaY, is clipped to maxY and is raised to the minimum height if
		// needed.
		if (cursorType == Cursor.SW_RESIZE_CURSOR || cursorType == Cursor.S_RESIZE_CURSOR || cursorType == Cursor.SE_RESIZE_CURSOR) {
			int rh = h + deltaY;
			if (y + rh > maxY) {
				rh = maxY - y;
			}
			if (rh < getRelativeMinSize()) {
				rh = getRelativeMinSize();
			}
			h = rh;
		}
		// The right edge grows by deltaX, is clipped to maxX and is raised to the minimum width if
		// needed.
		if (cursorType == Cursor.SE_RESIZE_CURSOR || cursorType == Cursor.E_RESIZE_CURSOR || cursorType == Cursor.NE_RESIZE_CURSOR) {
			int rw = w + deltaX;
			if (x + rw > maxX) {
				rw = maxX - x;
			}
			if (rw < getRelativeMinSize()) {
				rw = getRelativeMinSize();
			}
			w = rw;
		}
		// The bottom edge stays fixed, the top is clamped to minY and the minimum height is
		// applied.
		if (cursorType == Cursor.NE_RESIZE_CURSOR || cursorType == Cursor.N_RESIZE_CURSOR || cursorType == Cursor.NW_RESIZE_CURSOR) {
			int bbound = y + h;
			y = Math.max(minY, y + deltaY);
			h = bbound - y;
			if (h < getRelativeMinSize()) {
				h = getRelativeMinSize();
				y = Math.max(minY, bbound - h);
			}
		}
		return new Rectangle(x, y, w, h);
	}

	/**
	 * Return the minimum edge length of this element when resizing, scaled by the zoom level.
	 * @return min resize size relative to the zoom level
	 */
	private int getRelativeMinSize() {
		// Example: at scale 2 the minimum edge is 10.
		return ABSOLUTE_MIN_SIZE * getParent().getScale();
	}

	/**
	 * Return the cursor at the given location.
	 * @param fullCanvasX the x location on the canvas
	 * @param fullCanvasY the y location on the canvas
	 * @return the Cursor type
	 */
	@Override
	public int getCursor(int fullCanvasX, int fullCanvasY) {
		// The point is tested against the current bounds, so the border's handles follow the
		// element's latest position.
		return getCanvasBorder().getCursor(new Point(fullCanvasX, fullCanvasY), getBounds());
	}
}
