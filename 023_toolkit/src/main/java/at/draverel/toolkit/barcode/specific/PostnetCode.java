/*
 * Builds a Barcode4J-style Avalon configuration tree for the "postnet" symbology from the options
 * held by the base class. The tree is a "barcode" root with one element named by the identifier,
 * whose children carry module width, height, quiet zone and human-readable text settings. Both
 * constructors only forward to the base class, either by class or with a prepared option map, and
 * the class keeps no state of its own.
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

@TemplateElementType(type = TemplateNode.BARCODE_POSTNET)
public class PostnetCode extends Barcode1D {

    // CONSTANTS
    private static final String B4J_IDENTIFIER = "postnet";

    public PostnetCode() throws OptionException {
        super(PostnetCode.class);
    }

    public PostnetCode(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException {

        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");

        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);

        // Sizes are plain concatenation of the double with "mm", so a module width of 0.5 yields
        // "0.5mm" and a height of 12.0 yields "12.0mm".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height + "mm"));

        // The quiet zone is measured in module widths ("mw") and carries an "enabled" attribute; a
        // factor that prints as 10 with the zone off gives "10mw" with enabled="false".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", "" + getQuietZoneFactor() + "mw",
                "enabled", isQuietZoneEnabled() ? "true" : "false"));

        tagTypeConf.addChild(BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(), isHumanReadableEnabled(),
                getHumanReadablePlacement()));


        barcodeConf.addChild(tagTypeConf);

        return barcodeConf;
    }

    @Override
    public String getDefaultMessage() {
        // Fixed twelve-digit sample message returned by this override.
        return "123000000123";
    }

}
