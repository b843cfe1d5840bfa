/*
 * Describes one rectangular area of a template, built from its option map, and produces that
 * area's content in one of two ways. render() asks a single attached RenderingElement for a result
 * sized to the field, while createFieldImage() draws every added DrawingElement onto a background
 * image. A field with a max height shrinks to the height its content used. When rounded corners
 * are set, every position and size getter reports the inner rectangle of the RoundedRectangle
 * rather than the raw fields, and setters move or resize that rectangle instead. A height of -1
 * marks a field whose height is not fixed yet, and a y of -1 marks a field positioned relatively.
 * clipRenderingResultToUsedHeight() needs render() to have stored a result first.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.RenderingExceptionElement;
import at.draverel.toolkit.RenderingStringElement;
import at.draverel.toolkit.StringElement;
import at.draverel.toolkit.TableRenderingExceptionElement;
import at.draverel.toolkit.TableRenderingStringElement;
import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.image.BorderStyle;
import at.draverel.toolkit.image.HorizontalAlignment;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.image.RoundedCorner;
import at.draverel.toolkit.image.RoundedRectangle;
import at.draverel.toolkit.image.VerticalAlignment;
import at.draverel.toolkit.options.MissingRequiredOptionException;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.text.Alignment;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A Field defines an area on the resulting image.
 * <p/>
 * Each Template can contain of multiple Fields waiting to be
 * filled with a Field implementation.
 */
@TemplateElementType(type = TemplateNode.FIELD)
public class Field extends Element {
    /**
     * Optional element acting as a factory to create the field content.
     */
    private RenderingElement renderingElement;

    /**
     * The x position.
     */
    private int posX;

    /**
     * The y position.
     */
    private int posY;

    /**
     * The defined widht.
     */
    private int width;

    /**
     * The defined height.
     */
    private int height;

    /**
     * The maximum height.
     */
    private int maxHeight;

    /**
     * The rotation angle.
     */
    private final int rotation;

    /**
     * The horizontal alignment.
     */
    private final HorizontalAlignment horizontalAlignment;

    /**
     * The vertical alignment.
     */
    private final VerticalAlignment verticalAlignment;

    /**
     * The defined border.
     */
    private final int border;

    /**
     * The defined border color.
     */
    private final Color borderColor;

    /**
     * The defined background color.
     */
    private final Color backgroundColor;

    /**
     * Flag indicating whether this field is positioned relatively
     * (no y position defined).
     */
    private final boolean relative;

    /**
     * The corner radius.
     */
    private final int cornerRadius;

    /**
     * The optional rounded rectangle if this field contains
     * rounded corners.
     */
    private RoundedRectangle roundedRectangle = null;

    /**
     * The child fields of this field.
     */
    private final List<Field> nestedFields = new ArrayList<>();

    /**
     * Reference to the parent field if this field is a nested field.
     */
    private Field parentField;

    /**
     * Falg indicating whether this field is successfully rendered.
     */
    private boolean successful = true;

    /**
     * Border style read from the options; kept but not used by the drawing in this class.
     */
    private BorderStyle borderStyle;
    /**
     * Stays null until render() runs with a rendering element, which is what isRendered() tests.
     */
    private RenderingResult renderingResult = null;

    /**
     * Image stored by callers through setFieldImage; createFieldImage returns its image rather
     * than storing it here.
     */
    private BufferedImage fieldImage = null;
    /**
     * Drawing elements are rendered in insertion order by createFieldImage, each one overlaid
     * after the previous.
     */
    private final List<DrawingElement> drawingElements = new ArrayList<>();

    /**
     * Reads every geometry and style option; parentField is null for a top-level field, and a
     * MissingRequiredOptionException is thrown when neither a height nor a max-height key is
     * present.
     */
    public Field(final Field parentField, final Map<String, Option<?>> options) throws OptionException {
        super(options);

        this.parentField = parentField;

        if(!options.containsKey(Attribute.FIELD_HEIGHT.getKey()) && !options.containsKey(Attribute.MAX_HEIGHT.getKey())) {
            throw new MissingRequiredOptionException("Either height or max-height has to be specified for a field.", Attribute.HEIGHT);
        }

        this.posX = (Integer) options.get(Attribute.X.getKey()).get();
        // A missing or null y option becomes -1, and that sentinel alone decides the relative flag
        // on the next line.
        this.posY = (options.containsKey(Attribute.Y.getKey()) && options.get(Attribute.Y.getKey()).get() != null ? (Integer) options.get(Attribute.Y.getKey()).get() : -1);
        this.relative = (this.posY == -1);
        this.border = (Integer) options.get(Attribute.BORDER.getKey()).get();
        this.borderStyle = (BorderStyle) options.get(Attribute.BORDER_STYLE.getKey()).get();
        this.cornerRadius = (Integer) options.get(Attribute.CORNER_RADIUS.getKey()).get();
        this.width = (Integer) options.get(Attribute.FIELD_WIDTH.getKey()).get();
        // Height and max height both fall back to -1 when absent or null, so -1 means "not given"
        // for each.
        this.height = (options.containsKey(Attribute.FIELD_HEIGHT.getKey()) && options.get(Attribute.FIELD_HEIGHT.getKey()).get() != null ? (Integer) options.get(Attribute.FIELD_HEIGHT.getKey()).get() : -1);
        this.maxHeight = (options.containsKey(Attribute.MAX_HEIGHT.getKey()) && options.get(Attribute.MAX_HEIGHT.getKey()).get() != null ? (Integer) options.get(Attribute.MAX_HEIGHT.getKey()).get() : -1);

        // Max height wins over a fixed height: with height=100 and max-height=200, height becomes
        // -1 and getHeight() reports 200 until a used height is stored.
        if(this.maxHeight != -1) {
            this.height = -1;
        }

        // The rounded rectangle exists only with a positive border, a rounded-corners option and a
        // positive radius. getHeight() here still sees no rectangle, so it passes the raw height,
        // or the max height in max-height mode.
        if(this.border > 0 && options.containsKey(Attribute.ROUNDED_CORNERS.getKey()) && (this.cornerRadius > 0)) {
            final int flags = RoundedCorner.calculateFlags((Object[]) options.get(Attribute.ROUNDED_CORNERS.getKey()).get());
            this.roundedRectangle = new RoundedRectangle(this.posX, this.posY, this.width, this.getHeight(), this.cornerRadius, flags);
        }

        this.rotation = (Integer) options.get(Attribute.ROTATION.getKey()).get();
        this.borderColor = (Color) options.get(Attribute.BORDER_COLOR.getKey()).get();
        this.backgroundColor = (Color) options.get(Attribute.BACKGROUND_COLOR.getKey()).get();

        this.verticalAlignment = (VerticalAlignment) options.get(Attribute.VERTICAL_ALIGNMENT.getKey()).get();

        /**
         * Convert text alignment to horizontal alignment
         */
        HorizontalAlignment alignment = null;

        // Maps the text alignment onto the horizontal alignment constant of the same name; if no
        // such constant exists, valueOf throws and the option's default value, upper-cased, is
        // used instead.
        try {
            alignment = HorizontalAlignment.valueOf(((Alignment) options.get(Attribute.ALIGNMENT.getKey()).get()).name());
        } catch (IllegalArgumentException exc) {
            alignment = HorizontalAlignment.valueOf(options.get(Attribute.ALIGNMENT.getKey()).getDefaultValueAsString().toUpperCase());
        }

        this.horizontalAlignment = alignment;
    }

    /**
     * Only x and width are listed, because y is optional (relative placement) and height may be
     * replaced by max-height.
     */
    public Collection<Attribute> getRequiredAttributes() {
        return Arrays.asList(Attribute.X, Attribute.FIELD_WIDTH);
    }

    /**
     * The element set here is what render() delegates to; without one, render() does nothing.
     */
    public void setRenderingElement(final RenderingElement renderingElement) {
        this.renderingElement = renderingElement;
    }

    public RenderingElement getRenderingElement() {
        return this.renderingElement;
    }

    /**
     * Returns the live list, so changes through it bypass the bounds check in addNestedField.
     */
    public List<Field> getNestedFields() {
        return this.nestedFields;
    }

    /**
     * Only children that pass checkNestedFieldBounds are kept; otherwise the exception carries
     * both fields.
     */
    public void addNestedField(final Field nestedField) throws FieldOutOfBoundsException {
        if (this.checkNestedFieldBounds(nestedField)) {
            this.nestedFields.add(nestedField);
        } else {
            throw new FieldOutOfBoundsException("Nested field does not fit into parent field.", nestedField, this);
        }
    }

    /**
     * Treats the child's coordinates as relative to this field. The check is x+width against this
     * width, and y+height against this height (or max height). A relative child adds no y.
     * Example: parent 200x100, child x=50 width=150 passes (200<=200), child y=30 height=80 fails
     * (110>100).
     */
    private boolean checkNestedFieldBounds(final Field nestedField) {
        final int parentHeight = (this.getHeight() == -1) ? this.getMaxHeight() : this.getHeight();
        int nestedHeight = (nestedField.getHeight() == -1) ? nestedField.getMaxHeight() : nestedField.getHeight();

        nestedHeight += (nestedField.isRelativePositioned()) ? 0 : nestedField.getY();

        return ((nestedField.getX() + nestedField.getWidth()) <= this.getWidth() && nestedHeight <= parentHeight);
    }

    /**
     * Starts true and is only ever lowered by createFieldImage; nothing here resets it.
     */
    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(final boolean successful) {
        this.successful = successful;
    }

    public boolean isNestedField() {
        return (this.parentField != null);
    }

    /**
     * Goes through getPosX, so with rounded corners this is the inner rectangle's x, not the
     * configured one.
     */
    public int getX() {
        return this.getPosX();
    }

    public int getY() {
        return this.getPosY();
    }

    public boolean isRelativePositioned() {
        return this.relative;
    }

    /**
     * Swaps to the height only for exactly 90 or 270; any other angle, such as 180 or -90, keeps
     * the plain width.
     */
    public int getRotatedWidth() {
        return (this.rotation == 90 || this.rotation == 270 ? this.getHeight() : this.getWidth());
    }

    public int getWidth() {
        return (this.hasRoundedCorners() ? this.roundedRectangle.getInnerRectangle().width : this.width);
    }

    /**
     * A height of -1 defers to getMaxHeight(); otherwise rounded fields report the inner
     * rectangle's height and plain fields the stored height.
     */
    public int getHeight() {
        return this.height == -1 ? this.getMaxHeight() : hasRoundedCorners() ? this.roundedRectangle.getInnerRectangle().height : this.height;
    }

    public int getRotatedHeight() {
        return (this.rotation == 90 || this.rotation == 270 ? this.getWidth() : this.getHeight());
    }

    /**
     * With rounded corners this returns the inner height even in fixed-height mode, not the
     * configured max height.
     */
    public int getMaxHeight() {
        return hasRoundedCorners() ? this.roundedRectangle.getInnerRectangle().height : this.maxHeight;
    }

    /**
     * Checks the raw configured value, so it stays true after a used height has been stored.
     */
    public boolean hasMaxHeight() {
        return (this.maxHeight != -1);
    }

    /**
     * Returns the constructor or setter value of posX, which the rounded-corner setters leave
     * untouched, so it can differ from getPosX().
     */
    public int getXOrigin() {
        return this.posX;
    }

    public int getYOrigin() {
        return this.posY;
    }

    public int getPosX() {
        return (this.hasRoundedCorners() ? this.roundedRectangle.getInnerRectangle().x : this.posX);
    }

    public int getPosY() {
        return (this.hasRoundedCorners() ? this.roundedRectangle.getInnerRectangle().y : this.posY);
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getBorder() {
        return this.border;
    }

    public boolean hasBorder() {
        return this.border > 0;
    }

    public Color getBorderColor() {
        return this.borderColor;
    }

    public BorderStyle getBorderStyle() {
        return this.borderStyle;
    }

    public HorizontalAlignment getHorizonalAlignment() {
        return this.horizontalAlignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return this.verticalAlignment;
    }

    public Color getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * With rounded corners only the rectangle moves; posY and the relative flag keep their
     * original values.
     */
    public void setYPosition(final int newPosY) {
        if (this.hasRoundedCorners()) {
            this.roundedRectangle.setYPos(newPosY);
        } else {
            this.posY = newPosY;
        }
    }

    public void setXPosition(final int newPosX) {
        if (this.hasRoundedCorners()) {
            this.roundedRectangle.setXPos(newPosX);
        } else {
            this.posX = newPosX;
        }
    }

    /**
     * Only acts while the stored height is negative. A plain field therefore accepts the first
     * call only, since height then becomes non-negative. A rounded field keeps height at -1, so
     * every call resizes the rectangle again.
     */
    public void setUsedHeight(final int usedHeight) {
        if (this.height < 0) {
            if (this.hasRoundedCorners()) {
                this.roundedRectangle.setHeightBasedOnInnerRectangle(usedHeight);
            } else {
                this.height = usedHeight;
            }
        }
    }

    public boolean hasRoundedCorners() {
        return (this.roundedRectangle != null);
    }

    public RoundedRectangle getRoundedRectangle() {
        return this.roundedRectangle;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + String.format(": x=%d, y=%d, width=%d, height=%d", this.getPosX(), this.getPosY(), this.getWidth(), this.getHeight());
    }

    public boolean hasNestedFields() {
        return (this.getNestedFields().size() > 0);
    }

    /**
     * Renders at the field's current inner width and height. Status elements are copied into
     * executionStatus only in verbose mode with a non-null target. Table elements are tagged with
     * fieldId+1, while the other wrapped elements get fieldId unchanged.
     */
    public void render(final boolean verboseEnabled, final ExecutionStatus executionStatus, final int fieldId) {
        final int renderWidth = this.getWidth();
        final int renderHeight = this.getHeight();

        if (this.renderingElement != null) {
            this.renderingResult = this.renderingElement.render(renderWidth, renderHeight, verboseEnabled);

            if (verboseEnabled && executionStatus != null) {
                for (final ExecutionStatusElement<?> element : this.renderingResult.getStatus().getElements()) {
                    if (element instanceof TableRenderingExceptionElement) {
                        final TableRenderingExceptionElement tableElement = (TableRenderingExceptionElement) element;

                        tableElement.setFieldId(fieldId + 1);

                        executionStatus.addElement(tableElement);
                    } else if (element instanceof TableRenderingStringElement) {
                        final TableRenderingStringElement tableElement = (TableRenderingStringElement) element;

                        tableElement.setFieldId(fieldId + 1);

                        executionStatus.addElement(tableElement);
                    } else if (element.getElement() instanceof Exception) {
                        executionStatus.addElement(new RenderingExceptionElement((Exception) element.getElement(), fieldId));
                    } else if (element.getElement() instanceof String) {
                        executionStatus.addElement(new RenderingStringElement((StringElement) element, fieldId));
                    } else {
                        executionStatus.addElement(element);
                    }
                }
            }
        }
    }

    public boolean isRendered() {
        return (this.renderingResult != null);
    }

    public RenderingResult getRenderingResult() {
        return this.renderingResult;
    }

    public void setFieldImage(final BufferedImage fieldImage) {
        this.fieldImage = fieldImage;
    }

    public BufferedImage getFieldImage() {
        return this.fieldImage;
    }

    /**
     * The background image has the rounded rectangle's outer size when present, otherwise width by
     * the current height, filled with the background color.
     */
    public BufferedImage createFieldImage(final boolean verboseEnabled, final ExecutionStatus executionStatus) {
        BufferedImage tempImage;
        int renderWidth = this.getWidth();
        int renderHeight = this.getHeight();

        final List<RenderingResult> renderingResults = new ArrayList<>();

        tempImage = ImageUtils.createImage(
                this.hasRoundedCorners() ? (int) this.getRoundedRectangle().getWidth() : this.getWidth(),
                this.hasRoundedCorners() ? (int) this.getRoundedRectangle().getHeight() : renderHeight,
                BufferedImage.TYPE_INT_ARGB,
                this.getBackgroundColor()
        );

        // Drawing elements whose bounds leave this image area are never rendered; they are
        // reported and mark the field as failed.
        final Rectangle bounds = new Rectangle(tempImage.getWidth(), tempImage.getHeight());

        for (final DrawingElement drawingElement : this.drawingElements) {
            if (bounds.contains(drawingElement.getBounds())) {
                final RenderingElement renderingElement = drawingElement.getRenderingElement();
                // Each element is asked to render at the whole field's inner size, not at its own
                // bounds.
                final RenderingResult renderingResult = renderingElement.render(renderWidth, renderHeight, verboseEnabled);

                renderingResults.add(renderingResult);

                // A failed result lowers the flag; a successful one keeps whatever value the flag
                // already had, so one failure sticks for the rest of the loop.
                this.setSuccessful((!renderingResult.isSuccessful()) ? renderingResult.isSuccessful() : this.successful);

                if (verboseEnabled && executionStatus != null) {
                    for (final ExecutionStatusElement<?> element : renderingResult.getStatus().getElements()) {
                        if (element.getElement() instanceof Exception) {
                            executionStatus.addElement(new RenderingExceptionElement((Exception) element.getElement()));
                        } else {
                            executionStatus.addElement(element);
                        }
                    }
                }

                try {
                    // Every result image is placed at the top-left corner at its full size; an
                    // IllegalArgumentException from the overlay is caught below and counted as a
                    // failure.
                    ImageUtils.overlay(
                            tempImage,
                            renderingResult.getImage(),
                            0,
                            0,
                            renderingResult.getImage().getWidth(),
                            renderingResult.getImage().getHeight(),
                            0,
                            HorizontalAlignment.LEFT,
                            VerticalAlignment.TOP
                    );
                } catch (IllegalArgumentException exc) {
                    if (verboseEnabled && executionStatus != null) {
                        executionStatus.addElement(new RenderingExceptionElement(new ImageRenderingException(String.format("Drawing element %s (x=%d, y=%d, widht=%d, height=%d) does not fit in field.",
                                drawingElement.getClass().getSimpleName(),
                                drawingElement.getBounds().x,
                                drawingElement.getBounds().y,
                                drawingElement.getBounds().width,
                                drawingElement.getBounds().height
                        ))));
                    }

                    this.setSuccessful(false);
                }
            } else {
                if (verboseEnabled && executionStatus != null) {
                    executionStatus.addElement(new RenderingExceptionElement(new ImageRenderingException(String.format("Drawing element %s (x=%d, y=%d, widht=%d, height=%d) does not fit in field.",
                            drawingElement.getClass().getSimpleName(),
                            drawingElement.getBounds().x,
                            drawingElement.getBounds().y,
                            drawingElement.getBounds().width,
                            drawingElement.getBounds().height
                    ))));
                }

                this.setSuccessful(false);
            }
        }

        // For max-height fields the height starts from getHeight() and is raised to the lowest
        // bottom edge (y+height) among the results, then capped at getMaxHeight(). Example: after
        // setUsedHeight(60) with max 120, bottoms 40 and 90 give 90, while a bottom of 150 gives
        // 120.
        if (this.hasMaxHeight()) {
            int currentHeight = this.getHeight();

            for (final RenderingResult result : renderingResults) {
                final int resultHeight = result.getBounds().y + result.getBounds().height;

                if (resultHeight > currentHeight) {
                    currentHeight = resultHeight;
                }
            }

            currentHeight = (currentHeight > this.getMaxHeight()) ? this.getMaxHeight() : currentHeight;

            // Storing the height changes what getHeight() returns from now on, and the clip below
            // reads that new value.
            if (this.hasRoundedCorners()) {
                this.roundedRectangle.setHeightBasedOnInnerRectangle(currentHeight);
            } else {
                this.height = currentHeight;
            }

            // Crops the background image from the top-left to the new height; fixed-height fields
            // skip this and return the full image.
            return ImageUtils.clip(
                    tempImage,
                    new Rectangle(
                            0,
                            0,
                            this.hasRoundedCorners() ? (int) this.getRoundedRectangle().getWidth() : this.getWidth(),
                            this.hasRoundedCorners() ? (int) this.getRoundedRectangle().getHeight() : this.getHeight()
                    )
            );
        }

        return tempImage;
    }

    public void addDrawingElement(final DrawingElement drawingElement) {
        this.drawingElements.add(drawingElement);
    }

    public List<DrawingElement> getDrawingElements() {
        return this.drawingElements;
    }

    /**
     * Throws a NullPointerException if render() stored no result. Called after setUsedHeight, it
     * crops the result image at its own bounds' origin to the field's width and its now-reduced
     * height.
     */
    public void clipRenderingResultToUsedHeight() {
        this.renderingResult.setImage(
                ImageUtils.clip(
                        this.renderingResult.getImage(),
                        new Rectangle(
                                this.renderingResult.getBounds().x,
                                this.renderingResult.getBounds().y,
                                this.getWidth(),
                                this.getHeight()
                        )
                )
        );
    }
}
