/*
 * A table cell element that draws its text container over a background filled across the whole
 * space it is given, then trims the image to the area the text reported. Width and height come
 * from the TABLE_WIDTH and TABLE_HEIGHT options. Cell padding and vertical alignment are also read
 * from the options, but they are only exposed through getters, because render does not apply them.
 * A cell with no usable space returns no image and a warning instead of failing hard, so a table
 * can keep rendering its other cells.
 */
package at.draverel.esl.template.table;

import at.draverel.esl.template.RenderingElement;
import at.draverel.esl.template.RenderingResult;
import at.draverel.esl.template.TextFieldContainer;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.RenderingStringElement;
import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.image.VerticalAlignment;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.options.Size;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

@TemplateElementType(type = TemplateNode.TABLE_DATA)
public class TableDataField extends Element implements RenderingElement {

    private final TextFieldContainer textFieldContainer;
    private final Color backgroundColor;

    private Size width;
    private Size height;

    private final int cellpadding;

    private final VerticalAlignment valign;

    public TableDataField(Map<String, Option<?>> options, TextFieldContainer textFieldContainer, int borderWidth, Color borderColor, Color backgroundColor)
            throws OptionException {
        super(options);
        // When the option is missing or holds null, the size falls back to Size("-1"). When the
        // option is present, its value is cast to Size, so it must hold a Size.
        this.width = (options.containsKey(Attribute.TABLE_WIDTH.getKey())
                && options.get(Attribute.TABLE_WIDTH.getKey()).get() != null
                ? (Size) options.get(Attribute.TABLE_WIDTH.getKey()).get()
                : new Size("-1"));
        this.height = (options.containsKey(Attribute.TABLE_HEIGHT.getKey())
                && options.get(Attribute.TABLE_HEIGHT.getKey()).get() != null
                ? (Size) options.get(Attribute.TABLE_HEIGHT.getKey()).get()
                : new Size("-1"));
        this.textFieldContainer = textFieldContainer;
        this.backgroundColor = backgroundColor;

        // CELL_PADDING and VERTICAL_ALIGNMENT are read without a containsKey check. For a standard
        // map, a missing key gives null, and calling get() on it throws, so both keys must be
        // present.
        this.cellpadding = (int) options.get(Attribute.CELL_PADDING.getKey()).get();

        this.valign = (VerticalAlignment) options.get(Attribute.VERTICAL_ALIGNMENT.getKey()).get();
    }

    /**
     * The empty list means the cell demands no attribute of its own.
     */
    public Collection<Attribute> getRequiredAttributes() {
        return Collections.emptyList();
    }

    public TextFieldContainer getTextFieldContainer() {
        return textFieldContainer;
    }

    @Override
    public RenderingResult render(int maxWidth, int maxHeight, boolean verbose) {
        ExecutionStatus status = new ExecutionStatus();

        // A zero or negative width or height yields an unsuccessful result with a null image and
        // null bounds. It carries a WARNING that quotes the cell's text, so the failing cell can
        // be identified.
        if (maxWidth <= 0 || maxHeight <= 0) {
            status.addElement(new RenderingStringElement(String.format("No space left for table cell (%s)", getTextFieldContainer().getText()), ExecutionStatusElement.ErrorLevel.WARNING));
            return new RenderingResult(null, status, null, false);
        }

        boolean successful = true;

        // The image first spans the full available area and is only trimmed after the text has
        // been drawn.
        BufferedImage image = ImageUtils.createImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);

        // Render Background
        ImageUtils.fillRect(image, 0, 0, maxWidth, maxHeight, backgroundColor);

        // The text gets the same maximum area as the cell and is overlaid at the origin, on top of
        // the background.
        RenderingResult renderingResult = textFieldContainer.render(maxWidth, maxHeight, verbose);

        // Adding the rendering result to our image
        ImageUtils.overlayAt(image, renderingResult.getImage(), 0, 0);

        // A failed text render marks the cell unsuccessful, but its image is still composed and
        // returned.
        if (!renderingResult.isSuccessful()) {
            successful = false;
        }

        Rectangle bounds = renderingResult.getBounds();

        // The image is clipped only when the text reported a non-empty area. Otherwise the whole
        // maxWidth by maxHeight background is kept.
        if (!bounds.isEmpty()) {
            image = ImageUtils.clipToUsedSize(image, bounds, maxWidth, maxHeight);
        }

        // Warnings from the text render are merged in, so they reach the caller together with the
        // cell's own status.
        status.addExecutionStatus(renderingResult.getStatus());

        return new RenderingResult(image, status, renderingResult.getBounds(), successful);
    }

    public VerticalAlignment getVerticalAlignment() {
        return valign;
    }

    public Size getWidth() {
        return width;
    }

    public Size getHeight() {
        return height;
    }

    public int getCellpadding() {
        return cellpadding;
    }
}
