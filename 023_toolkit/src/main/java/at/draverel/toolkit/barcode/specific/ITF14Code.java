/*
 * Describes an ITF-14 barcode template element. Its settings live in the inherited option
 * container under fixed string keys, and the getters and setters read and write them.
 * createBarcodeConfiguration turns the current values, plus the module width and height it is
 * given, into a Barcode4J configuration tree. That tree is a barcode root holding one itf-14 node,
 * whose children carry size, checksum, quiet zone, bearer bar, wide factor and a human-readable
 * block. Every option read can throw OptionException, which is passed on to the caller.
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

@TemplateElementType(type = TemplateNode.BARCODE_ITF14)
public class ITF14Code extends Barcode1D {

    private static final String B4J_IDENTIFIER = "itf-14";

    public static final int DEFAULT_BEARER_BAR_WIDTH = 20;

    public static final boolean DEFAULT_BEARER_BOX = true;

    public static final double DEFAULT_WIDE_FACTOR = 2.0;

    public static final ChecksumMode DEFAULT_CHECKSUM_MODE = ChecksumMode.AUTO;

    public static final boolean DEFAULT_DISPLAY_CHECKSUM = false;

    public ITF14Code() throws OptionException {
        super(ITF14Code.class);
    }

    public ITF14Code(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException {
        // Sizes become millimetre strings by plain concatenation with no rounding, so a module
        // width of 0.3 is written as "0.3mm".
        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth+"mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height+"mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("checksum", BarcodeUtils.checksumModeToB4JString(getChecksumMode())));
        // The quiet zone is given in module widths, so a factor of 10 becomes "10mw". For this
        // symbology the enabled attribute is fixed to "true".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone",
                ""+getQuietZoneFactor()+"mw", "enabled", "true"));
        // The integer bearer bar width option is turned into millimetres by
        // Conversion.getDisplaySizeInMM, the same call PDF417Code uses to get its module width
        // from the scale.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("bearer-bar-width",
                Conversion.getDisplaySizeInMM(152, getBearerBarWidth())+"mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("bearer-box", isBearerBox() ? "true" : "false"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("wide-factor", ""+getWideFactor()));

        // BarcodeUtils builds the human-readable block from the font and placement options.
        // display-checksum is then added inside that block rather than beside the other itf-14
        // settings, and the block is attached last.
        DefaultConfiguration humanReadableConfig = BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(),
                isHumanReadableEnabled(), getHumanReadablePlacement());
        humanReadableConfig.addChild(BarcodeUtils.getBarcode4JConfigurationElement("display-checksum",
                isDisplayChecksum() ? "true" : "false"));
        tagTypeConf.addChild(humanReadableConfig);
        barcodeConf.addChild(tagTypeConf);
        return barcodeConf;
    }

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

    /**
     * BarcodeUtils.checksumModeToB4JString maps this value to the text of the checksum element.
     */
    public ChecksumMode getChecksumMode() throws OptionException {
        return optionContainer.getChecksumModeOptionValue("checksumMode");
    }

    public void setChecksumMode(ChecksumMode checksumMode) throws OptionException {
        optionContainer.setOption("checksumMode", checksumMode);
    }

    @Override
    public String getDefaultMessage() {
        // This sample has thirteen digits, one short of the fourteen an ITF-14 symbol holds
        // including its check digit.
        return "1230000234221";
    }
}
