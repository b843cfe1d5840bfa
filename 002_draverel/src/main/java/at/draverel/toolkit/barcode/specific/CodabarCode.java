/*
 * Builds the Codabar barcode configuration as an Avalon configuration tree and exposes the one
 * Codabar-specific option, whether start and stop characters are shown. Settings live in the
 * inherited option container under string keys, and the getter and setter here read and write
 * "displayStartStop". createBarcodeConfiguration reads that option, together with the inherited
 * size, quiet-zone and font options, each time it builds the tree. The result is a root "barcode"
 * element holding one "codabar" element.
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

@TemplateElementType(type = TemplateNode.BARCODE_CODABAR)
public class CodabarCode extends Barcode1D {

    private static final String B4J_IDENTIFIER = "codabar";

    /**
     * Set to false; the value actually written comes from the option container through
     * isDisplayStartStop, not from this constant.
     */
    public static final boolean DEFAULT_DISPLAY_START_STOP = false;

    public CodabarCode() throws OptionException {
        super(CodabarCode.class);
    }

    public CodabarCode(Map<String, Option<?>> options) throws OptionException {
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
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone",
                "" + getQuietZoneFactor() + "mw",
                "enabled", isQuietZoneEnabled() ? "true" : "false"));

        DefaultConfiguration humanReadableConfig;

        if (isHumanReadableEnabled()) {
            humanReadableConfig = BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(),
                    getHumanReadablePlacement());
        } else {
            humanReadableConfig = BarcodeUtils.createBasicDisabledHumanReadableConfiguration();
        }
        /*
         * Codabar can display start and stop characters in the human-readable section.
         */
        humanReadableConfig.addChild(BarcodeUtils.getBarcode4JConfigurationElement("display-start-stop",
                isDisplayStartStop() ? "true" : "false"));
        // The display-start-stop child is added whether or not human-readable text is enabled, so
        // the disabled element carries it too; the element is attached only once that child is in
        // place.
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

    @Override
    public String getDefaultMessage() {
        return "123000000123";
    }

}
