/*
 * Builds a Barcode4J-style Avalon configuration tree for the "royal-mail-cbc" symbology from
 * options held by the base class. The tree has a "barcode" root and one symbology element below
 * it, which holds size, quiet-zone and human-readable children. The two constructors forward
 * either the class or a prepared option map to the base class, and no other state is kept here.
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

@TemplateElementType(type = TemplateNode.BARCODE_ROYALMAIL)
public class RoyalMailCBCCode extends Barcode1D {

    // CONSTANTS
    private static final String B4J_IDENTIFIER = "royal-mail-cbc";

    public RoyalMailCBCCode() throws OptionException {
        super(RoyalMailCBCCode.class);
    }

    public RoyalMailCBCCode(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException {

        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");

        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);

        // Values are the double concatenated with "mm", so a width of 0.3 becomes "0.3mm".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height + "mm"));

        // The quiet zone is given in module widths ("mw"), and its "enabled" attribute is the
        // string form of the flag.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", "" + getQuietZoneFactor() + "mw",
                "enabled", isQuietZoneEnabled() ? "true" : "false"));

        // The font size, name, on/off flag and placement all come from the base class options and
        // go into one human-readable child.
        tagTypeConf.addChild(BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(), isHumanReadableEnabled(),
                getHumanReadablePlacement()));


        barcodeConf.addChild(tagTypeConf);

        return barcodeConf;
    }

    @Override
    public String getDefaultMessage() {
        // Fixed eight-character sample message returned by this override.
        return "12300002";
    }

}
