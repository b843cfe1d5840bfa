/*
 * Wraps a barcode as a template element. The constructor reads the barcode type from the element
 * options and asks a fresh BarcodeFactory for a matching Barcode, configured with the separate
 * barcode options. It also stores the text to encode. render hands that text and the size limits
 * to the barcode and repackages its image, status and success flag as a RenderingResult. getOption
 * and getType read through to the barcode built at construction.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.barcode.Barcode;
import at.draverel.toolkit.barcode.BarcodeException;
import at.draverel.toolkit.barcode.BarcodeFactory;
import at.draverel.toolkit.barcode.BarcodeRenderingResult;
import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

@TemplateElementType(type = TemplateNode.BARCODE)
public class BarcodeField extends Element implements RenderingElement {

    public static final String TYPE = "barcode";
    protected String code;
    protected Barcode barcode;
    protected BarcodeFactory barcodeFactory;

    public BarcodeField(String code, Map<String, Option<?>> options, Map<String, Option<?>> barcodeOptions) throws OptionException, BarcodeException {
        super(options);
        barcodeFactory = new BarcodeFactory();
        this.code = code;
        String type = null;
        Option<?> typeOption = null;
        // The type is taken only from the element options, never from barcodeOptions. A missing
        // key and a null value both end in the exception below, so no instance is created without
        // a barcode.
        if (options.containsKey(Attribute.BARCODE_TYPE.getKey())) {
            typeOption = options.get(Attribute.BARCODE_TYPE.getKey());
            type = typeOption.getValueAsString();
        }
        if (type == null) {
            throw new BarcodeException("No barcode type specified!");
        }
        // Whatever the factory throws for an unknown type or bad barcode options leaves the
        // constructor uncaught.
        barcode = barcodeFactory.getBarcode(type, barcodeOptions);
    }

    public Collection<Attribute> getRequiredAttributes() {
        // Only the barcode type is listed, which is the one attribute the constructor insists on.
        return Arrays.asList(Attribute.BARCODE_TYPE);
    }

    public Option<?> getOption(String attributeKey) throws BarcodeException, OptionException {
        return barcode.getOptionContainer().getOption(attributeKey);
    }

    public String getType() {
        return barcode.getIdentifier();
    }

    @Override
    public RenderingResult render(int maxWidth, int maxHeight, boolean verbose) {
        // The flag is set on the barcode before every render, so each call uses the caller's
        // verbose setting.
        barcode.setVerboseEnabled(verbose);
        BarcodeRenderingResult barcodeResult = barcode.render(code, maxWidth, maxHeight);
        ExecutionStatus status = barcodeResult.getStatus();
        RenderingResult result = new RenderingResult(barcodeResult.getImage(), status, barcodeResult.isSuccessful());
        return result;
    }

}
