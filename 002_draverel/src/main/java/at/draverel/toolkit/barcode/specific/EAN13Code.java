/*
 * Builds the EAN-13 barcode configuration as an Avalon configuration tree and exposes the checksum
 * mode, the one EAN-13 option, kept in the inherited option container under "checksumMode".
 * createBarcodeConfiguration writes module width, height, checksum and quiet zone into an "ean13"
 * element. It adds an enabled or disabled human-readable element with no extra children and
 * returns it all inside a root "barcode" element.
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

@TemplateElementType(type = TemplateNode.BARCODE_EAN13)
public class EAN13Code extends Barcode1D {

    private static final String B4J_IDENTIFIER = "ean13";

    /**
     * AUTO; the value written comes from getChecksumMode, not from this constant.
     */
    public static final ChecksumMode DEFAULT_CHECKSUM_MODE = ChecksumMode.AUTO;

    public EAN13Code() throws OptionException {
        super(EAN13Code.class);
    }

    public EAN13Code(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException {

        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);

        // Millimetre text by concatenation, so 0.33 gives "0.33mm".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width",
                moduleWidth + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height",
                height + "mm"));
        // BarcodeUtils.checksumModeToB4JString turns the enum into its element text before it is
        // written.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("checksum",
                BarcodeUtils.checksumModeToB4JString(getChecksumMode())));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone",
                "" + getQuietZoneFactor() + "mw",
                "enabled", isQuietZoneEnabled() ? "true" : "false"));

        DefaultConfiguration humanReadableConfig;

        // No symbology-specific flags go into the human-readable element here, unlike Code 39.
        if (isHumanReadableEnabled()) {
            humanReadableConfig = BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(),
                    getHumanReadablePlacement());
        } else {
            humanReadableConfig = BarcodeUtils.createBasicDisabledHumanReadableConfiguration();
        }
        tagTypeConf.addChild(humanReadableConfig);

        barcodeConf.addChild(tagTypeConf);

        return barcodeConf;
    }

    public ChecksumMode getChecksumMode() throws OptionException {
        return this.optionContainer.getChecksumModeOptionValue("checksumMode");
    }

    public void setChecksumMode(ChecksumMode checksumMode) throws OptionException {
        this.optionContainer.setOption("checksumMode", checksumMode);
    }

    @Override
    public String getDefaultMessage() {
        // Twelve digits, one fewer than the thirteen an EAN-13 symbol holds, which leaves room for
        // the check digit.
        return "123000000123";
    }

}
