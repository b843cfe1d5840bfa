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
 * The PostnetCode Class describes the Postnet Code (United States Postal Service; USPS
 * domestic postal code). <br><br>
 *
 * The message will show '123000000123' by default. Any further information to the options and their
 * usage can be found in the Barcode4J class AbstractBarcodeBean.
 *
 * **/
@TemplateElementType(type = TemplateNode.BARCODE_POSTNET)
public class PostnetCode extends Barcode1D {

    private static final String B4J_IDENTIFIER = "postnet";

    public PostnetCode() throws OptionException {
        super(PostnetCode.class);
    }

    public PostnetCode(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    /** Creates the concrete barcode within the barcode configuration **/
    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException {
        // Builds the tree barcode > postnet > settings. No checksum or wide-factor element is
        // written, and this class has no option for either. Only size, quiet zone and text are
        // set.
        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);

        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height + "mm"));

        // Factor in module widths, so 10.0 becomes "10.0mw". The enabled attribute follows
        // isQuietZoneEnabled.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", "" +  getQuietZoneFactor() + "mw", "enabled", isQuietZoneEnabled() ? "true" : "false"));

        // A human-readable element is always added; with text turned off, the disabled form goes
        // in.
        DefaultConfiguration humanReadableConfig;
        if (isHumanReadableEnabled())
            humanReadableConfig = BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(), getHumanReadablePlacement());
        else
            humanReadableConfig = BarcodeUtils.createBasicDisabledHumanReadableConfiguration();

        tagTypeConf.addChild(humanReadableConfig);

        barcodeConf.addChild(tagTypeConf);
        return barcodeConf;
    }

    @Override
    public String getDefaultMessage() {
        // Twelve digits, shown when no other message is set.
        return "123000000123";
    }
}
