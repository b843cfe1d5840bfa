package at.draverel.toolkit.gui.resizeable;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;

import javax.swing.SwingConstants;

public abstract class CanvasBorder {

	public static enum BorderStyle {
		/** Draws a bounds rectangle only */
		SHOW_BOUNDS,
		/** Draws a bounds rectangle and the 'slightly focused' markers */
		SLIGHT_FOCUS,
		/** Draws a bounds rectangle and the 'focused' markers */
		FULL_FOCUS
	}

	/**
	 * locations and cursors are parallel arrays: the cursor at index i belongs to the handle at
	 * locations[i], so reordering one needs the same reordering of the other.
	 */
	protected int[] locations = {SwingConstants.NORTH, SwingConstants.SOUTH, SwingConstants.WEST, SwingConstants.EAST, SwingConstants.NORTH_WEST, SwingConstants.NORTH_EAST, SwingConstants.SOUTH_WEST, SwingConstants.SOUTH_EAST};
	protected int[] cursors = {Cursor.N_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR, Cursor.NW_RESIZE_CURSOR, Cursor.NE_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR};

	/**
	 * @param g the graphics to paint on
	 * @param element the shape of the element
	 * @param x the x coordinate of the top-left corner of the element
	 * @param y the y coordinate of the top-left corner of the element
	 * @param w element width
	 * @param h element height
	 * @param style how strongly the border should be drawn
	 */
	public abstract void paintBorder(Graphics g, Shape element, int x, int y, int w, int h, BorderStyle style, int mouseX, int mouseY, int oldX, int oldY);

	/**
	 * Returns the appropriate cursor for a point on the given component
	 */
	public abstract int getCursor(Point p, Shape element);
}
