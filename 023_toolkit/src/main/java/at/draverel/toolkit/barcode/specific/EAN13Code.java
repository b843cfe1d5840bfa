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

/**
 * This class represents a ean-13 barcode and is an implementation of the abstract class Barcode. It's used for an
 * easier (but still configurable) creation of EAN13Codes.
 * 
 */
@TemplateElementType(type = TemplateNode.BARCODE_EAN13)
public class EAN13Code extends Barcode1D {

    /**
     * Name of the node under "barcode" that carries all EAN-13 settings.
     */
    private static final String B4J_IDENTIFIER = "ean13";

    /** The default ChecksumMode */
    public static final ChecksumMode DEFAULT_CHECKSUM_MODE = ChecksumMode.AUTO;

    /**
     * Creates a new EAN13Code with default values.
     * 
     */
    public EAN13Code() throws OptionException {
        super(EAN13Code.class);
    }

    /**
     * Creates a new EAN13Code with the given Map of options.
     * 
     * @param options The options
     */
    public EAN13Code(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    /**
     * Builds barcode > ean13 > settings from the current options. Module width and height are in
     * millimeters, such as "0.33mm".
     */
    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException,
            OptionException {
        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth
            + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height + "mm"));
        // The checksum mode is converted to the library's string form. The default is AUTO.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("checksum",
            BarcodeUtils.checksumModeToB4JString(getChecksumMode())));
        // Quiet zone in module widths, so factor 1 gives "1mw". It is written even when disabled,
        // with enabled="false".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", getQuietZoneFactor()
            + "mw", "enabled", isQuietZoneEnabled() ? "true" : "false"));
        tagTypeConf.addChild(BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(),
            isHumanReadableEnabled(), getHumanReadablePlacement()));
        barcodeConf.addChild(tagTypeConf);
        return barcodeConf;
    }

    /**
     * Returns the ChecksumMode for the barcode message.
     * 
     * @return the barcodes checksum mode
     * @throws OptionException if the option is not set properly
     */
    public ChecksumMode getChecksumMode() throws OptionException {
        return optionContainer.getChecksumModeOptionValue("checksumMode");
    }

    /**
     * Specifies whether the barcode message already contains a checksum digit or whether the checksum
     * digit needs to be calculated by the barcode (or whether the checksum is not needed at all).
     * 
     * @param checksumMode the barcode message's checksum mode
     * @throws OptionException if the option is not set properly
     */
    public void setChecksumMode(ChecksumMode checksumMode) throws OptionException {
        optionContainer.setOption("checksumMode", checksumMode);
    }

    @Override
    public String getDefaultMessage() {
        // Twelve digits, one short of the 13 digits of an EAN-13 symbol, so the check digit is
        // left to be calculated.
        return "123000000123";
    }

}
