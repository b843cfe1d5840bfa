/*
 * Builds the Avalon configuration tree that Barcode4J reads for an ITF-14 symbol: a "barcode" root
 * holding one "itf-14" element whose children carry sizes, checksum, quiet zone, bearer bar, wide
 * factor and human-readable settings. The superclass passes module width and height into
 * createBarcodeConfiguration, and every other value is read from optionContainer at build time
 * through the getters below, so a setter only affects trees built after it runs. Each getter and
 * setter pair shares one string key, and any OptionException from the container propagates out of
 * both the accessors and the builder.
 */
package at.draverel.toolkit.barcode.specific;

import at.draverel.toolkit.barcode.Barcode1D;
import at.draverel.toolkit.barcode.BarcodeException;
import at.draverel.toolkit.barcode.BarcodeUtils;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.math.Conversion;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.util.Map;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfiguration;

/**
 * The ITF14Code Class describes the ITF-14 Code/GTIN-14. Marked SPECIFIC because this barcode may only contain a specific
 * count of characters and has therefor a fixed length of characters. <br><br>
 *
 * The message will show '1230000234221' by default. Any further information to the options and their
 * usage can be found in the Barcode4J class AbstractBarcodeBean.
 *
 * **/
@TemplateElementType(type = TemplateNode.BARCODE_ITF14)
public class ITF14Code extends Barcode1D {

    /**
     * Tag of the child element under "barcode"; Barcode4J chooses the symbology from this element
     * name.
     */
    private static final String B4J_IDENTIFIER = "itf-14";

    public static final int DEFAULT_BEARER_BAR_WIDTH = 20;
    public static final boolean DEFAULT_BEARER_BOX = true;
    public static final double DEFAULT_WIDE_FACTOR = 2.0;
    public static final Barcode1D.ChecksumMode DEFAULT_CHECKSUM_MODE = Barcode1D.ChecksumMode.AUTO;
    public static final boolean DEFAULT_DISPLAY_CHECKSUM = false;

    /**
     * Passes the class object to the superclass, while the map constructor below hands over an
     * existing set of options instead.
     */
    public ITF14Code() throws OptionException {
        super(ITF14Code.class);
    }

    public ITF14Code(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    /** Creates the concrete barcode within the barcode configuration **/
    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException {
        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);

        // Lengths are written as text with a unit suffix; concatenating a double keeps its decimal
        // part, so a module width of 0.33 becomes "0.33mm".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height + "mm"));
        // The checksum mode enum is converted by BarcodeUtils into the text form Barcode4J expects
        // before it is stored as an element value.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("checksum", BarcodeUtils.checksumModeToB4JString(getChecksumMode())));

        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", "" +  getQuietZoneFactor() + "mw", "enabled", "true"));

        // The stored bearer width is an int that is not written directly: it goes, together with
        // the constant 152, through Conversion.getDisplaySizeInMM, and the result receives an "mm"
        // suffix.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("bearer-bar-width", Conversion.getDisplaySizeInMM(152, getBearerBarWidth()) + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("bearer-box", isBearerBox() ? "true" : "false"));

        // Concatenation prints the double with its fraction, so the default factor 2.0 is written
        // as "2.0".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("wide-factor", "" + getWideFactor()));

        DefaultConfiguration humanReadableConfig;
        // Both branches return a new element for the human-readable settings; which one is used
        // depends only on isHumanReadableEnabled.
        if (isHumanReadableEnabled()) {
            humanReadableConfig = BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(), getHumanReadablePlacement());
        } else {
            humanReadableConfig = BarcodeUtils.createBasicDisabledHumanReadableConfiguration();
        }
        // This child is added after the branch, so display-checksum is written even when the
        // human-readable text is disabled.
        humanReadableConfig.addChild(BarcodeUtils.getBarcode4JConfigurationElement("display-checksum", isDisplayChecksum() ? "true" : "false"));
        tagTypeConf.addChild(humanReadableConfig);

        // The type element is attached to the root only after all of its children are in place;
        // the root is returned to the caller.
        barcodeConf.addChild(tagTypeConf);
        return barcodeConf;
    }

    /**
     * Reads the int stored under "bearerBarWidth", the same key the setter below writes.
     */
    public int getBearerBarWidth() throws OptionException {
        return optionContainer.getIntegerOptionValue("bearerBarWidth");
    }

    public void setBearerBarWidth(int bearerBarWidth) throws OptionException {
        optionContainer.setOption("bearerBarWidth", bearerBarWidth);
    }

    public boolean isBearerBox() throws OptionException {
        return optionContainer.getBooleanOptionValue("bearerBox");
    }

    public void setBearerBox(boolean bearerBox) throws OptionException {
        optionContainer.setOption("bearerBox", bearerBox);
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

    public Barcode1D.ChecksumMode getChecksumMode() throws OptionException {
        return optionContainer.getChecksumModeOptionValue("checksumMode");
    }

    public void setChecksumMode(Barcode1D.ChecksumMode checksumMode) throws OptionException {
        optionContainer.setOption("checksumMode", checksumMode);
    }

    /**
     * Fixed sample text of 13 digits returned for this symbol type.
     */
    @Override
    public String getDefaultMessage() {
        return "1230000234221";
    }
}
