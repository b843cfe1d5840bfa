/*
 * Builds a Barcode4J-style Avalon configuration tree for "upc-a" from the base class options plus
 * this class's checksum mode. The tree is a "barcode" root whose single symbology element carries
 * module width, height, checksum, quiet-zone and human-readable children. The checksum mode lives
 * in the shared option container under "checksumMode", and this class reads and writes it through
 * its own getter and setter.
 */
package at.draverel.toolkit.barcode.specific;

import at.draverel.toolkit.barcode.Barcode1D;
import at.draverel.toolkit.barcode.BarcodeException;
import at.draverel.toolkit.barcode.BarcodeUtils;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.util.Map;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfiguration;

@TemplateElementType(type = TemplateNode.BARCODE_UPCA)
public class UPCACode extends Barcode1D {

	// CONSTANTS
	private static final String B4J_IDENTIFIER = "upc-a";

	/**
	 * Default checksum mode for this symbology.
	 */
	public static final ChecksumMode DEFAULT_CHECKSUM_MODE = ChecksumMode.AUTO;
	
	public UPCACode() throws OptionException {
		super(UPCACode.class);
	}

	public UPCACode(Map<String, Option<?>> options) throws OptionException {
		super(options);
	}

	@Override
	protected Configuration createBarcodeConfiguration(double moduleWidth,
			double height) throws BarcodeException, OptionException {
		
		DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
		
		DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);
		
		// Sizes are the double concatenated with "mm", so a height of 15.0 becomes "15.0mm".
		tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth + "mm"));
		tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height + "mm"));
		
		// The stored checksum mode is turned into the string Barcode4J reads; a failed option
		// lookup raises OptionException to the caller.
		tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("checksum", BarcodeUtils.checksumModeToB4JString(getChecksumMode())));
		
		// Quiet zone in module widths ("mw"), with "enabled" set from the flag as "true" or
		// "false".
		tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", "" + getQuietZoneFactor() + "mw", 
				 "enabled", isQuietZoneEnabled() ? "true" : "false"));
	
		tagTypeConf.addChild(BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(), isHumanReadableEnabled(), 
				getHumanReadablePlacement()));
	
		
		barcodeConf.addChild(tagTypeConf);
		
		return barcodeConf;
	}
	
	/**
	 * The setter and getter must share the "checksumMode" key for the stored value to reach the
	 * configuration.
	 */
	public ChecksumMode getChecksumMode() throws OptionException {
        return optionContainer.getChecksumModeOptionValue("checksumMode");
    }

    public void setChecksumMode(ChecksumMode checksumMode) throws OptionException {
        optionContainer.setOption("checksumMode", checksumMode);
    }
	
    @Override
    public String getDefaultMessage() {
        // Fixed eleven-digit sample message returned by this override.
        return "12305673345";
    }

}
