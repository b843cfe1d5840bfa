/*
 * Adds typed getters for the enum-valued barcode options to the generic option container, one for
 * each enum used by the barcode types.
 */
package at.draverel.toolkit.barcode;

import at.draverel.toolkit.barcode.specific.DataMatrixCode;
import at.draverel.toolkit.barcode.specific.QRCode;
import at.draverel.toolkit.options.OptionContainer;
import at.draverel.toolkit.options.OptionException;

/**
 * This class specifies the method for accessing an entity-specific option container for barcodes.
 */
public interface BarcodeOptionContainer extends OptionContainer{
	
	/**
	 * Each getter looks up the option stored under key and returns its value as the named enum
	 * type.
	 */
	public QRCode.ErrorCorrectionLevel getErrorCorrectionLevelOptionValue(String key) throws OptionException;
	public Barcode1D.HumanReadablePlacement getHumanReadablePlacementOptionValue(String key) throws OptionException;
	public Barcode1D.ChecksumMode getChecksumModeOptionValue(String key) throws OptionException;
	public DataMatrixCode.Shape getShapeOptionValue(String key) throws OptionException;
}
