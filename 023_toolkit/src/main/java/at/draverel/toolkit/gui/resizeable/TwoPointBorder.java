/*
 * Draws and hit-tests two 8x8 circular grab handles for a selected canvas element, one at each end
 * point. For a Line2D the handles sit on the line's two end points; for any other shape they sit
 * on the top-left and bottom-right corners. paintBorder draws only for the FULL_FOCUS and
 * SLIGHT_FOCUS styles. getCursor records in isP1 which handle the point hit, so isP1 means
 * something only after a getCursor call that returned CROSSHAIR_CURSOR.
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
import java.awt.geom.Line2D;

public class TwoPointBorder extends CanvasBorder {

	/**
	 * Half the side of each handle in pixels, so each handle is an 8x8 box centred on its end
	 * point.
	 */
	private static final int DEFAULT_RADIUS = 4;

	/**
	 * True when the last getCursor hit the first-point handle, false when it hit the second;
	 * unchanged when neither was hit.
	 */
	private boolean isP1;

	public void paintBorder(Graphics g, Shape elementShape, int x, int y,
			int w, int h, BorderStyle borderStyle, int mouseX, int mouseY,
			int mouseStartX, int mouseStartY) {
		// The focus style picks the colour; any other style returns without drawing.
		if (borderStyle == BorderStyle.FULL_FOCUS) {
			g.setColor(Color.BLACK);
		} else if (borderStyle == BorderStyle.SLIGHT_FOCUS) {
			g.setColor(Color.LIGHT_GRAY);
		} else {
			return;
		}
		if (borderStyle == BorderStyle.FULL_FOCUS) {
			g.setColor(Color.BLACK);
		} else if (borderStyle == BorderStyle.SLIGHT_FOCUS) {
			g.setColor(Color.LIGHT_GRAY);
		}

		// The dashed stroke (10 on, 5 off) stays set on g after this method returns.
		if (g instanceof Graphics2D) {
			float[] dash_array = new float[2];
			dash_array[0] = 10;
			dash_array[1] = 5;
			BasicStroke s = new BasicStroke(1, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_ROUND, 1f, dash_array, 0);

			Graphics2D g2d = (Graphics2D) g;
			g2d.setStroke(s);
		}

		if (elementShape instanceof Line2D) {
			Line2D line2d = (Line2D) elementShape;
			g.fillOval((int) line2d.getX1() - DEFAULT_RADIUS,
					(int) line2d.getY1() - DEFAULT_RADIUS, DEFAULT_RADIUS * 2,
					DEFAULT_RADIUS * 2);
			g.fillOval((int) line2d.getX2() - DEFAULT_RADIUS,
					(int) line2d.getY2() - DEFAULT_RADIUS, DEFAULT_RADIUS * 2,
					DEFAULT_RADIUS * 2);
		} else {
			// Non-line shapes use the corners of the passed box; the -1 centres the second handle
			// on the last pixel inside it, e.g. x=10, w=20 puts it at x=29.
			g.fillOval(x - DEFAULT_RADIUS, y - DEFAULT_RADIUS,
					DEFAULT_RADIUS * 2, DEFAULT_RADIUS * 2);
			g.fillOval(x + w - 1 - DEFAULT_RADIUS, y + h - 1 - DEFAULT_RADIUS,
					DEFAULT_RADIUS * 2, DEFAULT_RADIUS * 2);
		}

	}

	/**
	 * Builds the same two handle boxes that paintBorder fills, but from the shape's own geometry
	 * rather than x/y/w/h. Returns CROSSHAIR_CURSOR over a handle and MOVE_CURSOR elsewhere. The
	 * first handle is tested first, so where both handles overlap (a very short line) the first
	 * point wins.
	 */
	public int getCursor(Point p, Shape elementShape) {
		Rectangle r1 = null;
		Rectangle r2 = null;

		if (elementShape instanceof Line2D) {
			Line2D line2d = (Line2D) elementShape;
			r1 = new Rectangle((int) line2d.getX1() - DEFAULT_RADIUS,
					(int) line2d.getY1() - DEFAULT_RADIUS, DEFAULT_RADIUS * 2,
					DEFAULT_RADIUS * 2);
			r2 = new Rectangle((int) line2d.getX2() - DEFAULT_RADIUS,
					(int) line2d.getY2() - DEFAULT_RADIUS, DEFAULT_RADIUS * 2,
					DEFAULT_RADIUS * 2);
		} else {
			r1 = new Rectangle(elementShape.getBounds().x - DEFAULT_RADIUS,
					elementShape.getBounds().y - DEFAULT_RADIUS,
					DEFAULT_RADIUS * 2, DEFAULT_RADIUS * 2);
			r2 = new Rectangle(elementShape.getBounds().x
					+ elementShape.getBounds().width - 1 - DEFAULT_RADIUS,
					elementShape.getBounds().y
							+ elementShape.getBounds().height - 1 - DEFAULT_RADIUS,
					DEFAULT_RADIUS * 2, DEFAULT_RADIUS * 2);
		}
		if (r1.contains(p)) {
			this.isP1 = true;
			return Cursor.CROSSHAIR_CURSOR;
		} else if (r2.contains(p)) {
			this.isP1 = false;
			return Cursor.CROSSHAIR_CURSOR;
		} else {
			return Cursor.MOVE_CURSOR;
		}
	}

	public boolean isP1() {

		return this.isP1;
	}
}
