/*
 * Drawing element that exposes a polygon outline, its border width, style and colour, and whether
 * it is filled.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.image.BorderStyle;

import java.awt.Color;
import java.awt.Polygon;

public interface PolygonDrawingElement extends DrawingElement
{

	Polygon getPolygon();

	int getBorder();

	boolean hasBorder();

	Color getBorderColor();

	boolean isFilled();

	BorderStyle getBorderStyle();

}
