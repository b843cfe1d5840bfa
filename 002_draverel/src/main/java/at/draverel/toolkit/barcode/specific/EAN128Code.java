/*
 * Builds the EAN-128 barcode configuration as an Avalon configuration tree and exposes two
 * options, a template string and whether brackets are omitted, both stored in the inherited option
 * container by string key. createBarcodeConfiguration writes module width, height, the template
 * (only when one is set) and the quiet zone into an "ean-128" element. It then adds a
 * human-readable element carrying omit-brackets and wraps everything in a root "barcode" element.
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

@TemplateElementType(type = TemplateNode.BARCODE_EAN128)
public class EAN128Code extends Barcode1D {

    private static final String B4J_IDENTIFIER = "ean-128";

    /**
     * The empty string means no template; createBarcodeConfiguration leaves out the template
     * element for an empty or null value.
     */
    public static final String DEFAULT_TEMPLATE = "";
    public static final boolean DEFAULT_OMIT_BRACKETS = false;

    public EAN128Code() throws OptionException {
        super(EAN128Code.class);
    }

    public EAN128Code(Map<String, Option<?>> options) throws OptionException {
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
        // Read once and tested for both null and empty, so the default "" and an unset null both
        // leave the template element out instead of writing an empty one.
        String template = getTemplate();
        if (template != null && !template.isEmpty()) {
            tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("template", template));
        }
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
        // The omit-brackets element is always written inside the human-readable element, as "true"
        // or "false". The default is false.
        humanReadableConfig.addChild(BarcodeUtils.getBarcode4JConfigurationElement("omit-brackets",
                isOmitBrackets() ? "true" : "false"));
        // Attached after omit-brackets is added, in both the enabled and the disabled case.
        tagTypeConf.addChild(humanReadableConfig);

        barcodeConf.addChild(tagTypeConf);

        return barcodeConf;
    }

    /**
     * May yield null or ""; the builder treats both as no template.
     */
    public String getTemplate() throws OptionException {
        return this.optionContainer.getStringOptionValue("template");
    }

    /**
     * Setting "" removes the template element from the next configuration built.
     */
    public void setTemplate(String template) throws OptionException {
        this.optionContainer.setOption("template", template);
    }

    public boolean isOmitBrackets() throws OptionException {
        return this.optionContainer.getBooleanOptionValue("omitBrackets");
    }

    public void setOmitBrackets(boolean omitBrackets) throws OptionException {
        this.optionContainer.setOption("omitBrackets", omitBrackets);
    }

    @Override
    public String getDefaultMessage() {
        // Eight-digit sample message.
        return "12300002";
    }

}
