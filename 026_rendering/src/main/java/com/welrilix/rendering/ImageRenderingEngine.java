package com.welrilix.rendering;

import java.awt.image.BufferedImage;

import javax.xml.transform.Source;

/**
 * An engine that renders an XML source into an image.
 */
public interface ImageRenderingEngine {

	/**
	 * Render the xml into an image.
	 * 
	 * @param xmlSource the xml source
	 * @param xmlUri the uri of the xml
	 * @return the rendered image
	 * @throws RenderingEngineException if the rendering fails
	 */
	public BufferedImage renderImage(final Source xmlSource, String xmlUri) throws RenderingEngineException;


	/***
	 * Return the name of the rendering engine.
	 * @return the name
	 */
	public String getName();


	/***
	 * Return the version number of the rendering engine.
	 * @return the version
	 */
	public String getVersion();
}
