/*
 * Paints a dashed rubber-band line from the drag start point to the current mouse position while a
 * two-point element is being inserted, and reports the move cursor everywhere.
 */
package at.draverel.toolkit.gui.resizeable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;

public class TwoPointInsertBorder extends CanvasBorder {

	public void paintBorder(Graphics g, Shape elementShape, int x, int y,
			int w, int h, BorderStyle borderStyle, int mouseX, int mouseY,
			int mouseStartX, int mouseStartY) {
		// Styles other than the two focus styles draw nothing; with either focus style the line
		// ends up black.
		if (borderStyle == BorderStyle.FULL_FOCUS) {
			g.setColor(Color.BLACK);
		} else if (borderStyle == BorderStyle.SLIGHT_FOCUS) {
			g.setColor(Color.LIGHT_GRAY);
		} else {
			return;
		}

		
		g.setColor(Color.BLACK);

		if(g instanceof Graphics2D){
			float[] dash_array = new float[2];
			dash_array[0] = 10;
			dash_array[1] = 5;			
			BasicStroke s = new BasicStroke(1, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_ROUND, 1f, dash_array, 0);
			Graphics2D g2d = (Graphics2D)g;
			g2d.setStroke(s);
			
			g2d.drawLine(mouseX,mouseY,mouseStartX,mouseStartY);
		}
	}

	public int getCursor(Point p, Shape elementShape) {
		return Cursor.MOVE_CURSOR;
	}

}
