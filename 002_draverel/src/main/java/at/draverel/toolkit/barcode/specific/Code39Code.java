/*
 * Builds the Code 39 barcode configuration as an Avalon configuration tree and exposes five Code
 * 39 options: shown start/stop characters, shown checksum, checksum mode, gap between characters
 * and extended character set. Each option is a typed value in the inherited option container, read
 * and written by string key through the matching getter and setter. createBarcodeConfiguration
 * reads all of them, plus the inherited size, quiet-zone and font options, each time it runs, so
 * changes made through the setters show up in the next tree it builds.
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

@TemplateElementType(type = TemplateNode.BARCODE_CODE39)
public class Code39Code extends Barcode1D {

    private static final String B4J_IDENTIFIER = "code39";

    public static final boolean DEFAULT_DISPLAY_START_STOP = false;
    public static final boolean DEFAULT_DISPLAY_CHECKSUM = false;
    /**
     * IGNORE; the checksum mode actually written comes from getChecksumMode and is turned into its
     * element text by BarcodeUtils.
     */
    public static final ChecksumMode DEFAULT_CHECKSUM_MODE = ChecksumMode.IGNORE;

    /**
     * Gap between characters in module widths; the builder appends "mw", so 1 is written as "1mw".
     */
    public static final int DEFAULT_INTERCHAR_GAP_WIDTH = 1;

    public static final boolean DEFAULT_EXTENDED_CHARSET = false;

    public Code39Code() throws OptionException {
        super(Code39Code.class);
    }

    public Code39Code(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException {

        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);

        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width",
                moduleWidth + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height",
                height + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("checksum",
                BarcodeUtils.checksumModeToB4JString(getChecksumMode())));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("interchar-gap-width",
                getIntercharGapWidth() + "mw"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("extended-charset",
                isExtendedCharset() ? "true" : "false"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone",
                "" + getQuietZoneFactor() + "mw",
                "enabled", isQuietZoneEnabled() ? "true" : "false"));

        DefaultConfiguration humanReadableConfig;

        // Both branches yield an element that the two display flags are then added to, so the
        // flags are written even when human-readable text is disabled.
        if (isHumanReadableEnabled()) {
            humanReadableConfig = BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(),
                    getHumanReadablePlacement());
        } else {
            humanReadableConfig = BarcodeUtils.createBasicDisabledHumanReadableConfiguration();
        }
        /*
         * Code39 can display start/stop characters and the checksum character in the human-readable section.
         */
        humanReadableConfig.addChild(BarcodeUtils.getBarcode4JConfigurationElement("display-start-stop",
                isDisplayStartStop() ? "true" : "false"));
        humanReadableConfig.addChild(BarcodeUtils.getBarcode4JConfigurationElement("display-checksum",
                isDisplayChecksum() ? "true" : "false"));
        // Attached only after both display children have been added.
        tagTypeConf.addChild(humanReadableConfig);

        barcodeConf.addChild(tagTypeConf);

        return barcodeConf;
    }

    public boolean isDisplayStartStop() throws OptionException {
        return this.optionContainer.getBooleanOptionValue("displayStartStop");
    }

    public void setDisplayStartStop(boolean displayStartStop) throws OptionException {
        this.optionContainer.setOption("displayStartStop", displayStartStop);
    }

    public boolean isDisplayChecksum() throws OptionException {
        return this.optionContainer.getBooleanOptionValue("displayChecksum");
    }

    public void setDisplayChecksum(boolean displayChecksum) throws OptionException {
        this.optionContainer.setOption("displayChecksum", displayChecksum);
    }

    public ChecksumMode getChecksumMode() throws OptionException {
        return this.optionContainer.getChecksumModeOptionValue("checksumMode");
    }

    public void setChecksumMode(ChecksumMode checksumMode) throws OptionException {
        this.optionContainer.setOption("checksumMode", checksumMode);
    }

    /**
     * Returned as an int, so the gap is a whole number of module widths.
     */
    public int getIntercharGapWidth() throws OptionException {
        return this.optionContainer.getIntegerOptionValue("intercharGapWidth");
    }

    public void setIntercharGapWidth(int intercharGapWidth) throws OptionException {
        this.optionContainer.setOption("intercharGapWidth", intercharGapWidth);
    }

    /**
     * Written as "true" or "false" in the extended-charset element.
     */
    public boolean isExtendedCharset() throws OptionException {
        return this.optionContainer.getBooleanOptionValue("extendedCharset");
    }

    public void setExtendedCharset(boolean extendedCharset) throws OptionException {
        this.optionContainer.setOption("extendedCharset", extendedCharset);
    }

    @Override
    public String getDefaultMessage() {
        // Fixed twelve-digit sample message.
        return "123000000123";
    }

}
