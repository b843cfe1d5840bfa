/*
 * Builds the Avalon configuration tree for a USPS 4-state customer barcode in Barcode4J: a
 * "barcode" root holding one "usps4cb" element with module width, height, quiet zone and
 * human-readable settings. The class stores no options of its own; apart from the caller's width
 * and height, every value comes from getters inherited from the superclass.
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
 * The USPS4CBCode Class describes the USPS4C-BarcodeCode (US Post Service); 4-State Customer Barcodes. <br><br>
 *
 * The message will show '12663453453256245345' by default. Any further information to the options and their
 * usage can be found in the Barcode4J class AbstractBarcodeBean.
 *
 * **/
@TemplateElementType(type = TemplateNode.BARCODE_USPS4CB)
public class USPS4CBCode extends Barcode1D {

    /**
     * Tag of the child element under "barcode"; Barcode4J chooses the symbology from this element
     * name.
     */
    private static final String B4J_IDENTIFIER = "usps4cb";

    /**
     * Passes the class object to the superclass, while the map constructor below takes an existing
     * set of options.
     */
    public USPS4CBCode() throws OptionException {
        super(USPS4CBCode.class);
    }

    public USPS4CBCode(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    /** Creates the concrete barcode within the barcode configuration **/
    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException {
        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);

        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height + "mm"));

        // The factor gets an "mw" suffix, and the enabled attribute is the text form of
        // isQuietZoneEnabled.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", "" +  getQuietZoneFactor() + "mw", "enabled", isQuietZoneEnabled() ? "true" : "false"));

        DefaultConfiguration humanReadableConfig;
        // No display-checksum child follows, so the human-readable element holds only what
        // BarcodeUtils builds.
        if (isHumanReadableEnabled())
            humanReadableConfig = BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(), getHumanReadablePlacement());
        else
            humanReadableConfig = BarcodeUtils.createBasicDisabledHumanReadableConfiguration();

        tagTypeConf.addChild(humanReadableConfig);

        // The type element is attached to the root after its children, and the root is returned.
        barcodeConf.addChild(tagTypeConf);
        return barcodeConf;
    }

    @Override
    public String getDefaultMessage() {
        // Fixed sample text of 20 digits returned for this symbol type.
        return "12663453453256245345";
    }
}
