/*
 * Describes an interleaved 2 of 5 barcode template element. Option values kept in the inherited
 * option container under string keys are read by the getters. createBarcodeConfiguration turns
 * them into a Barcode4J configuration tree: a barcode root holding one intl2of5 node. Unlike the
 * ITF-14 element, the quiet zone here follows the quietZoneEnabled option, and there are no bearer
 * bar settings.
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

@TemplateElementType(type = TemplateNode.BARCODE_INTL2OF5)
public class Intl2of5Code extends Barcode1D {

    private static final String B4J_IDENTIFIER = "intl2of5";

    public static final double DEFAULT_WIDE_FACTOR = 3.0;

    public static final ChecksumMode DEFAULT_CHECKSUM_MODE = ChecksumMode.IGNORE;

    public static final boolean DEFAULT_DISPLAY_CHECKSUM = false;

    public Intl2of5Code() throws OptionException {
        super(Intl2of5Code.class);
    }

    public Intl2of5Code(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException {
        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);
        // The doubles are concatenated as Java prints them, with no rounding, so a height of 12.5
        // becomes "12.5mm".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth+"mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height+"mm"));
        // The checksum mode option is mapped to element text by
        // BarcodeUtils.checksumModeToB4JString.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("checksum", BarcodeUtils.checksumModeToB4JString(getChecksumMode())));
        // The factor and the on/off state share one quiet-zone element. For example, factor 10
        // with the option off gives "10mw" paired with "enabled" set to "false".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone",
                ""+getQuietZoneFactor()+"mw", "enabled",
                isQuietZoneEnabled() ? "true" : "false"));
        // The wide factor is written as Java prints the double, so 3.0 becomes "3.0".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("wide-factor", ""+getWideFactor()));

        // display-checksum is appended inside the human-readable node that BarcodeUtils builds,
        // not directly under intl2of5. The whole block is added after all other settings.
        DefaultConfiguration humanReadableConfig = BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(),
                isHumanReadableEnabled(), getHumanReadablePlacement());
        humanReadableConfig.addChild(BarcodeUtils.getBarcode4JConfigurationElement("display-checksum",
                isDisplayChecksum() ? "true" : "false"));
        tagTypeConf.addChild(humanReadableConfig);
        barcodeConf.addChild(tagTypeConf);
        return barcodeConf;
    }

    public double getWideFactor() throws OptionException {
        return optionContainer.getDoubleOptionValue("wideFactor");
    }

    public void setWideFactor(double wideFactor) throws OptionException {
        optionContainer.setOption("wideFactor", wideFactor);
    }

    public boolean isDisplayChecksum() throws OptionException {
        return optionContainer.getBooleanOptionValue("displayChecksum");
    }

    public void setDisplayChecksum(boolean displayChecksum) throws OptionException {
        optionContainer.setOption("displayChecksum", displayChecksum);
    }

    public ChecksumMode getChecksumMode() throws OptionException {
        return optionContainer.getChecksumModeOptionValue("checksumMode");
    }

    public void setChecksumMode(ChecksumMode checksumMode) throws OptionException {
        optionContainer.setOption("checksumMode", checksumMode);
    }

    @Override
    public String getDefaultMessage() {
        // This sample has twelve digits, an even count, since interleaved 2 of 5 encodes digits in
        // pairs.
        return "123000000123";
    }
}
