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
 * This class represents a ean-128 (ean/ucc 128) barcode and is an implementation of the abstract class Barcode. It's
 * used for an easier (but still configurable) creation of EAN128Codes.
 */
@TemplateElementType(type = TemplateNode.BARCODE_EAN128)
public class EAN128Code extends Barcode1D {

    /**
     * Name of the node under "barcode" that carries all EAN-128 settings.
     */
    private static final String B4J_IDENTIFIER = "ean-128";

    /** The default template */
    public static final String DEFAULT_TEMPLATE = "";

    /** The default omitBrackets value */
    public static final boolean DEFAULT_OMIT_BRACKETS = false;

    /**
     * Creates a new EAN128Code with default values.
     * 
     */
    public EAN128Code() throws OptionException {
        super(EAN128Code.class);
    }

    /**
     * Creates a new EAN128Code with the given Map of options.
     * 
     * @param options The options
     */
    public EAN128Code(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    /**
     * Builds barcode > ean-128 > settings from the current options. Module width and height are
     * both given in millimeters.
     */
    @Override
    protected Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException,
            OptionException {
        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth
            + "mm"));
        // The double is concatenated directly, so a height of 15.0 gives "15.0mm".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("height", height + "mm"));
        String template = getTemplate();
        // A null or empty template adds no template node at all.
        if (template != null && !template.isEmpty()) {
            tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("template", template));
        }
        // Always written, as the literal "true" or "false".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("omit-brackets",
            isOmitBrackets() ? "true" : "false"));
        // Quiet zone in module widths, so factor 1 gives "1mw". It is written even when disabled,
        // with enabled="false".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", getQuietZoneFactor()
            + "mw", "enabled", isQuietZoneEnabled() ? "true" : "false"));
        // Font, size, visibility and placement of the human-readable text come from the options of
        // the 1D base class.
        tagTypeConf.addChild(BarcodeUtils.createBasicHumanReadableConfiguration(getFontSizePt(), getFontName(),
            isHumanReadableEnabled(), getHumanReadablePlacement()));
        barcodeConf.addChild(tagTypeConf);
        return barcodeConf;
    }

    /**
     * Returns the optional template that defines the format of the human readable text. A null or empty template is
     * not passed on to the barcode configuration.
     * 
     * @return the template that defines the format of the human readable text of the barcode, if enabled
     * @throws OptionException if the option is not set properly
     */
    public String getTemplate() throws OptionException {
        return optionContainer.getStringOptionValue("template");
    }

    /**
     * Sets the template that can be used to format the human-readable text.
     * 
     * @param template the template for the format of the human readable text
     * @throws OptionException if the option is not set properly
     */
    public void setTemplate(String template) throws OptionException {
        optionContainer.setOption("template", template);
    }

    /**
     * Returns whether the parentheses around AIs in the human readable text are omitted or not.
     * 
     * @return true, if the parentheses aren't printed
     * @throws OptionException if the option is not set properly
     */
    public boolean isOmitBrackets() throws OptionException {
        return optionContainer.getBooleanOptionValue("omitBrackets");
    }

    /**
     * Sets whether the parentheses around AIs of the human readable text are omitted or printed.
     * 
     * @param omitBrackets whether to turn on or off the printing of parentheses in the human readable text
     * @throws OptionException if the option is not set properly
     */
    public void setOmitBrackets(boolean omitBrackets) throws OptionException {
        optionContainer.setOption("omitBrackets", omitBrackets);
    }

    @Override
    public String getDefaultMessage() {
        return "12300002";
    }

}
