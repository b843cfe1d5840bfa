/*
 * Builds the Code 128 barcode configuration as an Avalon configuration tree and exposes the
 * codesets option kept in the inherited option container. createBarcodeConfiguration writes module
 * width, height, codesets and quiet zone into a "code128" element. It then adds either an enabled
 * or a disabled human-readable element and wraps the whole in a root "barcode" element.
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

@TemplateElementType(type = TemplateNode.BARCODE_CODE128)
public class Code128Code extends Barcode1D {

    private static final String B4J_IDENTIFIER = "code128";

    /**
     * Letters of the allowed code sets, here all three; getCodesets returns the stored option, not
     * this constant.
     */
    public static final String DEFAULT_CODESETS = "ABC";

    public Code128Code() throws OptionException {
        super(Code128Code.class);
    }

    public Code128Code(Map<String, Option<?>> options) throws OptionException {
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
        // Passes the stored codesets string through unchanged, for example "ABC".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("codesets",
                getCodesets()));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone",
                "" + getQuietZoneFactor() + "mw",
                "enabled", isQuietZoneEnabled() ? "true" : "false"));

        // Unlike the Codabar, Code 39 and EAN-128 builders, this one adds nothing to the
        // human-readable element, so it is attached directly.
        if (isHumanReadableEnabled()) {
            tagTypeConf.addChild(BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(),
                    getHumanReadablePlacement()));
        } else {
            tagTypeConf.addChild(BarcodeUtils.createBasicDisabledHumanReadableConfiguration());
        }

        barcodeConf.addChild(tagTypeConf);

        return barcodeConf;
    }

    public String getCodesets() throws OptionException {
        return this.optionContainer.getStringOptionValue("codesets");
    }

    public void setCodesets(String codesets) throws OptionException {
        this.optionContainer.setOption("codesets", codesets);
    }

    @Override
    public String getDefaultMessage() {
        // Fixed sample message of twelve digits.
        return "123000000123";
    }

}
