/*
 * Contract for elements that draw themselves at x, y within a width and height and report
 * rectangles through getBounds and getTextBounds.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface Drawable {

	public Rectangle draw(Graphics2D graphics, int width, int height, int x, int y) throws OptionException;
	public Rectangle  getBounds(Graphics2D graphics,int x, int y) throws OptionException;
	public Rectangle getTextBounds(Graphics2D graphics, int x, int y) throws OptionException;
	
}
