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
 * The UPCACode Class describes the Universal Product Code (UPC-A). Marked SPECIFIC because
 * this barcode may only contain a specific count of characters
 * and has therefor a fixed length of characters. <br><br>
 *
 * The message will show '12305673345' by default. Any further information to the options and their
 * usage can be found in the Barcode4J class AbstractBarcodeBean.
 *
 * **/
@TemplateElementType(type = TemplateNode.BARCODE_UPCA)
public class UPCACode extends Barcode1D {

    private static final String B4J_IDENTIFIER = "upc-a";

    public static final Barcode1D.ChecksumMode DEFAULT_CHECKSUM_MODE = Barcode1D.ChecksumMode.AUTO;

    public UPCACode() throws OptionException {
        super(UPCACode.class);
    }

    public UPCACode(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    /** Creates the concrete barcode within the barcode configuration **/
    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException {
        // Builds the tree barcode > upc-a > settings. Width and height are written with an "mm"
        // suffix, so 0.33 becomes "0.33mm".
        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);

        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height + "mm"));
        // BarcodeUtils maps the checksum mode, AUTO by default, to the library's keyword.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("checksum", BarcodeUtils.checksumModeToB4JString(getChecksumMode())));

        // Factor in module widths, so 10.0 becomes "10.0mw". The enabled attribute follows
        // isQuietZoneEnabled.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", "" +  getQuietZoneFactor() + "mw", "enabled", isQuietZoneEnabled() ? "true" : "false"));

        DefaultConfiguration humanReadableConfig;
        if (isHumanReadableEnabled()) {
            humanReadableConfig = BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(), getHumanReadablePlacement());
        } else {
            humanReadableConfig = BarcodeUtils.createBasicDisabledHumanReadableConfiguration();
        }
        // Unlike ITF-14 and Interleaved 2 of 5, no display-checksum element is added to the text
        // settings.
        tagTypeConf.addChild(humanReadableConfig);

        barcodeConf.addChild(tagTypeConf);
        return barcodeConf;
    }

    /**
     * Getter and setter must use the same key, "checksumMode". Either may throw OptionException.
     */
    public Barcode1D.ChecksumMode getChecksumMode() throws OptionException {
        return optionContainer.getChecksumModeOptionValue("checksumMode");
    }

    public void setChecksumMode(Barcode1D.ChecksumMode checksumMode) throws OptionException {
        optionContainer.setOption("checksumMode", checksumMode);
    }

    @Override
    public String getDefaultMessage() {
        // Eleven digits, while a complete UPC-A has twelve with the check digit last. The checksum
        // mode decides how the library treats that digit.
        return "12305673345";
    }
}
