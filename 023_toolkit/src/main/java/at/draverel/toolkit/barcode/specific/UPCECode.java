/*
 * Builds a Barcode4J-style Avalon configuration tree for "upc-e" from the base class options and a
 * checksum mode kept under "checksumMode" in the shared option container. A "barcode" root holds
 * one symbology element, and that element carries module width, height, checksum, quiet-zone and
 * human-readable children. The constructors only forward to the base class, either by class or
 * with a prepared option map.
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

@TemplateElementType(type = TemplateNode.BARCODE_UPCE)
public class UPCECode extends Barcode1D {

	// CONSTANTS
	private static final String B4J_IDENTIFIER = "upc-e";

	/**
	 * Default checksum mode for this symbology.
	 */
	public static final ChecksumMode DEFAULT_CHECKSUM_MODE = ChecksumMode.AUTO;

	public UPCECode() throws OptionException {
		super(UPCECode.class);
	}
	
	public UPCECode(Map<String, Option<?>> options) throws OptionException {
		super(options);
	}

	@Override
	protected Configuration createBarcodeConfiguration(double moduleWidth,
			double height) throws BarcodeException, OptionException {
		
		DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
		
		DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);
		
		// Sizes are the double concatenated with "mm", so a module width of 0.33 becomes "0.33mm".
		tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth + "mm"));
		tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height + "mm"));
		
		// The stored mode is converted to the string Barcode4J reads; a failed option lookup
		// propagates as OptionException.
		tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("checksum", BarcodeUtils.checksumModeToB4JString(getChecksumMode())));
		
		// Quiet zone in module widths ("mw"), with "enabled" set from the flag.
		tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", "" + getQuietZoneFactor() + "mw", 
				 "enabled", isQuietZoneEnabled() ? "true" : "false"));
	
		tagTypeConf.addChild(BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(), isHumanReadableEnabled(), 
				getHumanReadablePlacement()));
	
		
		barcodeConf.addChild(tagTypeConf);
		
		return barcodeConf;
	}
	
	/**
	 * The getter and setter share the "checksumMode" key, which the checksum element above reads
	 * through this getter.
	 */
	public ChecksumMode getChecksumMode() throws OptionException {
        return optionContainer.getChecksumModeOptionValue("checksumMode");
    }

    public void setChecksumMode(ChecksumMode checksumMode) throws OptionException {
        optionContainer.setOption("checksumMode", checksumMode);
    }

	@Override
	public String getDefaultMessage() {
		// Fixed seven-digit sample message returned by this override.
		return "1230567";
	}

}
