/*
 * Draws a dashed outline around an element with small square handles at its corners and edge
 * midpoints, and maps a point to a resize cursor. paintBorder and getCursor compute the handles
 * through the same getRectangle, so the area that reacts to the pointer is exactly the area drawn.
 */
package at.draverel.toolkit.gui.resizeable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SwingConstants;

/**
 * A dashed border with resize handles drawn around an element. It supplies the resize cursor
 * for the handle under a point, or the move cursor elsewhere.
 */

public class ResizeableBorder extends CanvasBorder {

	private static final int DEFAULT_DIST = 8;
	/**
	 * Side length of each square handle.
	 */
	private int dist = DEFAULT_DIST;

	@Override
	public void paintBorder(Graphics g, Shape el, int x, int y, int w, int h, BorderStyle style, int mouseX, int mouseY, int oldX, int oldY) {
		// Any style other than FULL_FOCUS or SLIGHT_FOCUS, including SHOW_BOUNDS, returns without
		// drawing.
		if (style == BorderStyle.FULL_FOCUS)
			g.setColor(Color.BLACK);
		else if (style == BorderStyle.SLIGHT_FOCUS)
			g.setColor(Color.LIGHT_GRAY);
		else
			return;

		if (g instanceof Graphics2D) {
			float[] dash = {10,5};
			// The stroke is a 1-pixel line with a dash pattern of 10 on and 5 off.
			BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1, dash, 0);
			Graphics2D gs = (Graphics2D) g;
			gs.setStroke(stroke);
			// Using w-1 and h-1 keeps the outline inside the w-by-h area.
			g.drawRect(x, y, w-1, h-1);
			// Restores a solid stroke so the handles and later painting are not dashed.
			gs.setStroke(new BasicStroke());
		} else {
			g.drawRect(x, y, w-1, h-1);
		}

		if (style == BorderStyle.FULL_FOCUS) {
			for (int i = 0; i < locations.length; i++) {
				Rectangle r = getRectangle(x, y, w, h, locations[i]);
				g.setColor(Color.WHITE);
				g.fillRect(r.x, r.y, r.width-1, r.height-1);
				g.setColor(Color.BLACK);
				g.drawRect(r.x, r.y, r.width-1, r.height-1);
			}
		} else if (style == BorderStyle.SLIGHT_FOCUS) {
			for (int i = 0; i < locations.length; i++) {
				Rectangle r = getRectangle(x, y, w, h, locations[i]);
				g.setColor(Color.LIGHT_GRAY);
				g.drawRect(r.x, r.y, r.width-1, r.height-1);
			}
		}
	}

	/**
	 * Handles lie inside the bounds. Example: with x=0, w=100 and dist=8, the north handle spans x
	 * 46 to 54. Only the eight values in locations are passed, so the null return is never reached
	 * from this class.
	 */
	private Rectangle getRectangle(int x, int y, int w, int h, int location) {
		switch (location) {
		case SwingConstants.NORTH:
			return new Rectangle(x + (w / 2) - (dist / 2), y, dist, dist);
		case SwingConstants.NORTH_EAST:
			return new Rectangle(x + w - dist, y, dist, dist);
		case SwingConstants.EAST:
			return new Rectangle(x + w - dist, y + (h / 2) - (dist / 2), dist, dist);
		case SwingConstants.SOUTH_EAST:
			return new Rectangle(x + w - dist, y + h - dist, dist, dist);
		case SwingConstants.SOUTH:
			return new Rectangle(x + (w / 2) - (dist / 2), y + h - dist, dist, dist);
		case SwingConstants.SOUTH_WEST:
			return new Rectangle(x, y + h - dist, dist, dist);
		case SwingConstants.WEST:
			return new Rectangle(x, y + (h / 2) - (dist / 2), dist, dist);
		case SwingConstants.NORTH_WEST:
			return new Rectangle(x, y, dist, dist);
		}
		return null;
	}

	@Override
	public int getCursor(Point p, Shape el) {
		int x = el.getBounds().x;
		int y = el.getBounds().y;
		int w = el.getBounds().width;
		int h = el.getBounds().height;
		// The first handle that contains the point wins. cursors is indexed in parallel with
		// locations, and a point on no handle gets the move cursor.
		for (int i = 0; i < locations.length; i++) {
			Rectangle r = getRectangle(x, y, w, h, locations[i]);
			if (r.contains(p))
				return cursors[i];
		}
		return Cursor.MOVE_CURSOR;
	}
}
