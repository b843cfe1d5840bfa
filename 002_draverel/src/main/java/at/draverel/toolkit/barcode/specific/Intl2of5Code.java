/*
 * Builds the Avalon configuration tree for an Interleaved 2 of 5 barcode in Barcode4J: a "barcode"
 * root holding one "intl2of5" element. The module width and height supplied by the caller are
 * written first, followed by checksum mode, quiet zone, wide factor and a human-readable block,
 * each read from optionContainer at build time. The getters and setters share string keys with the
 * builder, so renaming a key on one side breaks the other.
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

/**
 * The Intl2of5Code Class describes the Interleaved 2 of 5 code. <br><br>
 *
 * The message will show '123000000123' by default. Any further information to the options and their
 * usage can be found in the Barcode4J class AbstractBarcodeBean.
 *
 * **/
@TemplateElementType(type = TemplateNode.BARCODE_INTL2OF5)
public class Intl2of5Code extends Barcode1D {

    /**
     * Tag of the child element under "barcode"; Barcode4J chooses the symbology from this element
     * name.
     */
    private static final String B4J_IDENTIFIER = "intl2of5";

    public static final double DEFAULT_WIDE_FACTOR = 3.0;
    public static final Barcode1D.ChecksumMode DEFAULT_CHECKSUM_MODE = Barcode1D.ChecksumMode.IGNORE;
    public static final boolean DEFAULT_DISPLAY_CHECKSUM = false;

    /**
     * Passes the class object to the superclass, while the map constructor below takes an existing
     * set of options.
     */
    public Intl2of5Code() throws OptionException {
        super(Intl2of5Code.class);
    }

    public Intl2of5Code(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    /** Creates the concrete barcode within the barcode configuration **/
    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException {
        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);

        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height + "mm"));
        // BarcodeUtils converts the checksum mode enum into its Barcode4J text before it is
        // stored.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("checksum", BarcodeUtils.checksumModeToB4JString(getChecksumMode())));

        // Both parts come from options: the factor is concatenated with an "mw" suffix, and the
        // enabled attribute is "true" or "false" depending on isQuietZoneEnabled.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", "" +  getQuietZoneFactor() + "mw", "enabled", isQuietZoneEnabled() ? "true" : "false"));

        // Concatenation keeps the fraction, so the default 3.0 is written as "3.0".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("wide-factor", "" + getWideFactor()));

        DefaultConfiguration humanReadableConfig;
        if (isHumanReadableEnabled()) {
            humanReadableConfig = BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(), getHumanReadablePlacement());
        } else {
            humanReadableConfig = BarcodeUtils.createBasicDisabledHumanReadableConfiguration();
        }
        // Added after the branch, so display-checksum is present whether or not the human-readable
        // text is enabled.
        humanReadableConfig.addChild(BarcodeUtils.getBarcode4JConfigurationElement("display-checksum", isDisplayChecksum() ? "true" : "false"));
        tagTypeConf.addChild(humanReadableConfig);

        // The type element is attached to the root only once it is complete; the root is what the
        // method returns.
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

    /**
     * Reads the value under "checksumMode"; the builder calls this for every tree it creates.
     */
    public Barcode1D.ChecksumMode getChecksumMode() throws OptionException {
        return optionContainer.getChecksumModeOptionValue("checksumMode");
    }

    public void setChecksumMode(Barcode1D.ChecksumMode checksumMode) throws OptionException {
        optionContainer.setOption("checksumMode", checksumMode);
    }

    /**
     * Fixed sample text of 12 digits returned for this symbol type.
     */
    @Override
    public String getDefaultMessage() {
        return "123000000123";
    }
}
