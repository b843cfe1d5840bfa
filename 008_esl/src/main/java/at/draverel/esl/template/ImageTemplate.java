/*
 * Holds the settings for rendering one image from a template: canvas size, rotation, background
 * colour or image, optional clipping region, inversion, colour and dithering switches, and the
 * fields and drawing elements to place on it. After the constructor has filled it, an instance is
 * only read, and none of its methods change its state.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.image.DitheringThreshold;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageTemplate
{

	private final File backgroundImageFile;

	private final int width;

	private final int height;

	private final List<Field> fields;

	private final Color backgroundColor;

	private final int rotation;

	private final List<DrawingElement> drawingElements;

	private final boolean inverted;

	private final Rectangle clippingRegion;

	private final boolean useColors;

	private TemplateTree templateTree;

	private final boolean ditheringEnabled;

	private final DitheringThreshold ditheringThreshold;

	/**
	 * Both lists are copied into new ArrayLists, so later changes to the caller's lists do not
	 * reach this template. Passing null for either list throws a NullPointerException from the
	 * ArrayList copy constructor.
	 */
	public ImageTemplate(final TemplateTree templateTree, final Color backgroundColor, final File backgroundImageFile,
						 final int width, final int height, final int rotation, final Rectangle clippingRegion,
						 final boolean inverted, final boolean useColors, final boolean ditheringEnabled, final DitheringThreshold ditheringThreshold, final List<Field> fields,
						 final List<DrawingElement> drawingElements)
	{
		this.templateTree = templateTree;
		this.backgroundColor = backgroundColor;
		this.backgroundImageFile = backgroundImageFile;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		this.clippingRegion = clippingRegion;
		this.inverted = inverted;
		this.useColors = useColors;
		this.ditheringEnabled = ditheringEnabled;
		this.ditheringThreshold = ditheringThreshold;
		this.drawingElements = new ArrayList<>(drawingElements);
		this.fields = new ArrayList<>(fields);
	}

	public Color getBackgroundColor()
	{
		return this.backgroundColor;
	}

	public boolean hasBackgroundImage()
	{
		return this.backgroundImageFile != null;
	}

	public File getBackgroundImage()
	{
		return this.backgroundImageFile;
	}

	public int getWidth()
	{
		return this.width;
	}

	public int getHeight()
	{
		return this.height;
	}

	/**
	 * Only the exact values 90, 180 and 270 count as a rotation. Values such as 0, 360, -90 or 45
	 * return false, even though getRotation still reports them.
	 */
	public boolean hasRotation()
	{
		return this.rotation == 90 || this.rotation == 180 || this.rotation == 270;
	}

	public int getRotation()
	{
		return this.rotation;
	}

	public boolean isInverted()
	{
		return this.inverted;
	}

	/**
	 * Returns a read-only view of the internal copy, so callers can iterate over it but any add or
	 * remove throws UnsupportedOperationException.
	 */
	public List<Field> getFields()
	{
		return Collections.unmodifiableList(this.fields);
	}

	public List<DrawingElement> getDrawingElements()
	{
		return Collections.unmodifiableList(this.drawingElements);
	}

	public Rectangle getClippingRegion()
	{
		return this.clippingRegion;
	}

	public boolean hasClippingRegion()
	{
		return this.clippingRegion != null;
	}

	public boolean isUseColors()
	{
		return this.useColors;
	}

	public TemplateTree getTemplateTree()
	{
		return templateTree;
	}

	public boolean isDitheringEnabled()
	{
		return this.ditheringEnabled;
	}

	public DitheringThreshold getDitheringThreshold()
	{
		return this.ditheringThreshold;
	}
}
