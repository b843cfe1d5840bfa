/*
 * Reads the option stored under a key and casts its value to the requested enum. A
 * ClassCastException is turned into an OptionException that names the expected type and the simple
 * name of the option's actual value class. A null value passes the cast and is returned as null.
 * Lookup of the key itself is left to getOption in the base container.
 */
package at.draverel.toolkit.barcode;

import at.draverel.toolkit.barcode.specific.DataMatrixCode;
import at.draverel.toolkit.barcode.specific.QRCode;
import at.draverel.toolkit.options.OptionContainerImpl;
import at.draverel.toolkit.options.OptionException;

public class BarcodeOptionContainerImpl extends OptionContainerImpl  implements BarcodeOptionContainer{

	@Override
	public QRCode.ErrorCorrectionLevel getErrorCorrectionLevelOptionValue(String key) throws OptionException {
		try {
			// The second getOption call in the catch block only builds the error message; it
			// reports the option's declared value class.
			return (QRCode.ErrorCorrectionLevel) getOption(key).get();
		} catch(ClassCastException e) {
			throw new OptionException("Invalid option type. Expected: ErrorCorrectionLevel, Actual: " + getOption(key).getValueClass().getSimpleName());
		}
	}

	@Override
	public Barcode1D.HumanReadablePlacement getHumanReadablePlacementOptionValue(String key) throws OptionException {
		try {
			return (Barcode1D.HumanReadablePlacement) getOption(key).get();
		} catch(ClassCastException e) {
			throw new OptionException("Invalid option type. Expected: HumanReadablePlacement, Actual: " + getOption(key).getValueClass().getSimpleName());
		}
	}

	@Override
	public Barcode1D.ChecksumMode getChecksumModeOptionValue(String key) throws OptionException {
		try {
			return (Barcode1D.ChecksumMode) getOption(key).get();
		} catch(ClassCastException e) {
			throw new OptionException("Invalid option type. Expected: ChecksumMode, Actual: " + getOption(key).getValueClass().getSimpleName());
		}
	}

	@Override
	public DataMatrixCode.Shape getShapeOptionValue(String key) throws OptionException {
		try {
			return (DataMatrixCode.Shape) getOption(key).get();
		} catch(ClassCastException e) {
			throw new OptionException("Invalid option type. Expected: Shape, Actual: " + getOption(key).getValueClass().getSimpleName());
		}
	}
	
}
