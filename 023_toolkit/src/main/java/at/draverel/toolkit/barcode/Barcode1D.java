/*
 * Turns a text value into a one-dimensional barcode image that fits a pixel box, using Barcode4J
 * through the configuration each subclass builds in createBarcodeConfiguration. render converts
 * the pixel limits to millimetres, renders once to measure the symbol, and can stretch the module
 * width when autoscale is on. It then renders again and clips the image if it is still too large.
 * All settings live in the shared option container under the key constants from Barcode, and
 * render may write a new scale back into it. Failures never throw; they come back as an
 * unsuccessful result whose status is filled only when verbose is on.
 */
package at.draverel.toolkit.barcode;

import at.draverel.toolkit.ExceptionElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.math.Conversion;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.krysalis.barcode4j.BarcodeDimension;

/**
 * This class encapsulates the functionality of Apache Barcode4J, offering an entity-specific
 * option container and a barcode image generation method.
 * Sizes are converted at 152 dpi.
 */
public abstract class Barcode1D extends Barcode {

	/**
	 * Read back through getHumanReadablePlacementOptionValue, which casts the stored option value
	 * to this enum.
	 */
	public enum HumanReadablePlacement{
		BOTTOM, TOP, NONE
	}
	
	public enum ChecksumMode{
		ADD, CHECK, IGNORE, AUTO
	}
	
	public static final int DEFAULT_FONT_SIZE_PT = 6;
	public static final String DEFAULT_FONT_NAME = "Helvetica";
	public static final Barcode1D.HumanReadablePlacement DEFAULT_HUMAN_READABLE_PLACEMENT = Barcode1D.HumanReadablePlacement.BOTTOM;
	public static final boolean DEFAULT_HUMAN_READABLE_ENABLED = true;
	public static final int DEFAULT_QUIET_ZONE_FACTOR = 10;
	public static final boolean DEFAULT_QUIET_ZONE_ENABLED = false;
	public static final int DEFAULT_SCALE = 1;
	public static final boolean DEFAULT_AUTOSCALE = false;
	
	public static final int MINIMUM_SCALE = 1;
	
	public Barcode1D(Class<? extends Barcode1D> barcodeClass) throws OptionException {
		super(barcodeClass);
	}
	
	public Barcode1D(Map<String, Option<?>> options) throws OptionException {
		super(options);
	}
	
	/**
	 * Makes the result before anything else, so every early return still carries a blank
	 * transparent image of exactly maxWidthPx by maxHeightPx.
	 */
	@Override
	public BarcodeRenderingResult render(String value, int maxWidthPx, int maxHeightPx) {
		ExecutionStatus status = new ExecutionStatus();
		BufferedImage image;
		BarcodeRenderingResult result = new BarcodeRenderingResult(createEmptyImage(maxWidthPx, maxHeightPx), status);
		if(value == null) {
			if(verbose) {
				status.addElement(new ExceptionElement(new BarcodeException("Message to convert was null")));
			}
			result.setSuccessful(false);
			return result;
		}
		try {
			// A scale below 1 is only corrected when autoscale is off, because autoscale replaces
			// the scale anyway. The corrected value is stored in the options, so it persists after
			// this call, and the result is marked unsuccessful while rendering still goes on.
			if(!isAutoscale() && getScale() < 1) {
				setScale(1);
				result.setSuccessful(false);
				if(verbose) {
					ExceptionElement exceptionElement = new ExceptionElement(new BarcodeException("Scale is set lower than 1"));
					status.addElement(exceptionElement);
				}
			}
			//Maximum size of barcode in mm
			double maxWidth = Conversion.getDisplaySizeInMM(152, maxWidthPx);
			double maxHeight = Conversion.getDisplaySizeInMM(152, maxHeightPx);		
			//Create barcode with desired dimensions
			double moduleWidth = Conversion.getDisplaySizeInMM(152, getScale());
			// First pass: the symbol is built at the current module width and the full maximum
			// height only to measure its dimension, which then drives the height and width
			// calculations below.
			BarcodeDimension initialDimension = BarcodeUtils.getBarcode4JDimension(value, createBarcodeConfiguration(moduleWidth, maxHeight));
			double height = BarcodeUtils.calcHeight( maxHeight, initialDimension);
			// The stretched width is turned into whole pixels per module, rounded down and kept at
			// least 1. For example, 3.7 gives scale 3 and 0.4 gives scale 1. The new scale is
			// saved in the options and converted back to millimetres for the second pass.
			if(isAutoscale()) {
				double moduleWidthStretched = BarcodeUtils.calcModuleWidth(maxWidth, getQuietZoneFactor(), initialDimension, moduleWidth);
				setScale((int) Math.max(1, Math.floor(BarcodeUtils.calcPixelsPerModule(moduleWidthStretched))));
				moduleWidth = Conversion.getDisplaySizeInMM(152, getScale());
			}			
			BarcodeImage barcodeImage = BarcodeUtils.getBarcode4JCode(value, createBarcodeConfiguration(moduleWidth, height));
			image = barcodeImage.getBarcodeImage();			
			boolean clip = false;
			// Size checks use the pixel size reported by the rendered barcode, not the image
			// object, and either overflow marks the result for clipping.
			if(barcodeImage.getBarcodeWidth() > maxWidthPx) {
				if(verbose) {
					ExceptionElement exceptionElement = new ExceptionElement(new BarcodeException("Barcode is wider than allowed"));
					status.addElement(exceptionElement);
				}
				clip = true;
			}
			if(barcodeImage.getBarcodeHeight() > maxHeightPx) {
				if(verbose) {
					ExceptionElement exceptionElement = new ExceptionElement(new BarcodeException("Barcode is higher than allowed"));
					status.addElement(exceptionElement);
				}
				clip = true;
			}			
			if(clip) {
				result.setSuccessful(false);
				//Clip image
				image = ImageUtils.clip(image, new Rectangle(Math.min(barcodeImage.getBarcodeWidth(), maxWidthPx), Math.min(barcodeImage.getBarcodeHeight(), maxHeightPx)), DUMMY_IMAGE_TYPE);
			}
		} catch (ConfigurationException e) {
			// Each handler marks the result unsuccessful and returns the blank image. Library
			// exceptions are rewrapped as the toolkit's BarcodeException with their message and
			// cause, and verbose only decides whether that detail reaches the status.
			if(verbose) {
				status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
			}
			result.setSuccessful(false);
			return result;
		} catch (org.krysalis.barcode4j.BarcodeException e) {
			if(verbose) {
				status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
			}
			result.setSuccessful(false);
			return result;
		} catch (IOException e) {
			result.setSuccessful(false);
			if(verbose) {
				status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
			}
			return result;
		} catch (OptionException e) {
			result.setSuccessful(false);
			if(verbose) {
				status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
			}
			return result;
		}catch (IllegalArgumentException e) {
			result.setSuccessful(false);
			if(verbose) {
				status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
			}
			return result;		
		} catch (BarcodeException e) {
			result.setSuccessful(false);
			if(verbose) {
				status.addElement(new ExceptionElement(e));
			}
			return result;
		} catch (Exception e) {
			result.setSuccessful(false);
			if(verbose) {
				status.addElement(new ExceptionElement(e));
			}
			return result;
		}
		// Reached only when nothing was thrown; a clipped image is still returned here, even
		// though the result stays marked unsuccessful.
		result.setImage(image);
		return result;
	}

	/**
	 * Called twice per render: first with the maximum height for measuring, then with the computed
	 * height. moduleWidth is in millimetres.
	 */
	protected abstract Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException;

	/**
	 * Every getter and setter below reads or writes one entry of optionContainer by its key
	 * constant, and passes on the container's OptionException.
	 */
	public int getFontSizePt() throws OptionException{
		return optionContainer.getIntegerOptionValue(FONT_SIZE_PT);
	}

	public void setFontSizePt(int fontSizePt) throws OptionException{
		optionContainer.setOption(FONT_SIZE_PT, fontSizePt);
	}

	public String getFontName() throws OptionException{
		return optionContainer.getStringOptionValue(FONT_NAME);
	}

	public void setFontName(String fontName) throws OptionException{
		optionContainer.setOption(FONT_NAME, fontName);
	}

	public int getQuietZoneFactor() throws OptionException{
		return optionContainer.getIntegerOptionValue(QUIET_ZONE_FACTOR);
	}

	public void setQuietZoneFactor(int quietZoneFactor) throws OptionException{
		optionContainer.setOption(QUIET_ZONE_FACTOR, quietZoneFactor);
	}

	public boolean isQuietZoneEnabled() throws OptionException{
		return optionContainer.getBooleanOptionValue(QUIET_ZONE_ENABLED);
	}

	public void setQuietZoneEnabled(boolean quietZoneEnabled) throws OptionException{
		optionContainer.setOption(QUIET_ZONE_ENABLED, quietZoneEnabled);
	}

	public boolean isHumanReadableEnabled() throws OptionException{
		return optionContainer.getBooleanOptionValue(HUMAN_READABLE_ENABLED);
	}

	public void setHumanReadableEnabled(boolean humanReadableEnabled) throws OptionException{
		optionContainer.setOption(HUMAN_READABLE_ENABLED, humanReadableEnabled);
	}

	public HumanReadablePlacement getHumanReadablePlacement() throws OptionException{
		return optionContainer.getHumanReadablePlacementOptionValue(HUMAN_READABLE_PLACEMENT);
	}

	public void setHumanReadablePlacement(HumanReadablePlacement humanReadablePlacement) throws OptionException{
		optionContainer.setOption(HUMAN_READABLE_PLACEMENT, humanReadablePlacement);	
	}

	public int getScale() throws OptionException {
		return optionContainer.getIntegerOptionValue(SCALE);
	}

	/**
	 * render also calls this when it corrects or autoscales, so the stored scale can change
	 * without the caller setting it.
	 */
	public void setScale(int scale) throws OptionException {
		optionContainer.setOption(SCALE, scale);
	}

	public void setAutoscale(boolean autoscale) throws OptionException {
		optionContainer.setOption(AUTOSCALE, autoscale);
	}

	public boolean isAutoscale() throws OptionException{
		return optionContainer.getBooleanOptionValue(AUTOSCALE);
	}

}
