/*
 * Builds a Barcode4J-style Avalon configuration tree for the "usps4cb" symbology from options held
 * by the base class. A "barcode" root holds one symbology element, and that element carries module
 * width, height, quiet-zone and human-readable children. Both constructors only forward to the
 * base class, either by class or with a prepared option map, and no state is kept here.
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

@TemplateElementType(type = TemplateNode.BARCODE_USPS4CB)
public class USPS4CBCode extends Barcode1D {

    // CONSTANTS
    private static final String B4J_IDENTIFIER = "usps4cb";

    public USPS4CBCode() throws OptionException {
        super(USPS4CBCode.class);
    }

    public USPS4CBCode(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth,
                                                       double height) throws BarcodeException, OptionException {

        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");

        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);

        // Both sizes are the double concatenated with "mm", so a height of 8.0 becomes "8.0mm".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height + "mm"));

        // The quiet zone is given in module widths ("mw"), and "enabled" is "true" or "false" from
        // the flag.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", "" + getQuietZoneFactor() + "mw",
                "enabled", isQuietZoneEnabled() ? "true" : "false"));

        // Font size, name, on/off flag and placement from the base class options form one
        // human-readable child.
        tagTypeConf.addChild(BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(), isHumanReadableEnabled(),
                getHumanReadablePlacement()));


        barcodeConf.addChild(tagTypeConf);

        return barcodeConf;
    }

    @Override
    public String getDefaultMessage() {
        // Fixed twenty-digit sample message returned by this override.
        return "12663453453256245345";
    }
}
