package at.draverel.esl.template;

import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.ExecutionStatusElement;
import at.draverel.toolkit.StringElement;
import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.text.Alignment;
import at.draverel.toolkit.text.LineWrap;
import at.draverel.toolkit.text.RootSpan;
import at.draverel.toolkit.text.SpanImage;
import at.draverel.toolkit.text.TextElement;
import at.draverel.toolkit.text.Word;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A {@link TextField} defines a text area where only one text is drawn.
 *
 */
@TemplateElementType(type = TemplateNode.TEXT)
public class TextField extends at.draverel.toolkit.definition.Element implements RenderingElement {

    public static final String TYPE = "text";
    public static final String SPAN = "span";
    public static final String BR = "br";
    public static final String UL = "ul";
    public static final Object OL = "ol";
    public static final Object LI = "li";
    public static final String ALIGN = "align";

    protected RootSpan span = null;
    protected Alignment alignment = Alignment.LEFT;
    protected SpanImage spanImage;
    private boolean condense = false;
    private LineWrap lineWrap = LineWrap.NORMAL;

    /**
     * Constructs a new {@link TextField}.
     *
     * @param options are the options for this text field.
     * @param height  is the height of the textfield as in {@link BufferedImage#getHeight()}.
     * @throws OptionException if the options could not be parsed.
     */
    public TextField(Map<String, Option<?>> options, int height) throws OptionException {
        // Both alignment and wrap options must be present, and their values are cast to Alignment
        // and LineWrap.
        super(options);
        span = new RootSpan(options, height);
        alignment = (Alignment) options.get(Attribute.ALIGNMENT.getKey()).get();
        this.lineWrap = (LineWrap) options.get(Attribute.WRAP.getKey()).get();
    }

    /**
     * Constructs a new {@link TextField}.
     *
     * @param options      are the options for this text field.
     * @param height       is the height of the textfield as in {@link BufferedImage#getHeight()}.
     * @param elementClass is the {@link Element} class. {@link Element} and all inherited classes are allowed.
     * @param lineWrap     defines if and how lines with multiple words should be wrapped.
     * @throws OptionException if the options could not be parsed.
     */
    public TextField(Map<String, Option<?>> options, int height, Class<? extends Element> elementClass, LineWrap lineWrap) throws OptionException {
        // The element class is passed to both the superclass and the root span. The line wrap
        // comes from the argument instead of the options.
        super(options, (Class) elementClass);
        span = new RootSpan(options, height, (Class) elementClass);
        alignment = (Alignment) options.get(Attribute.ALIGNMENT.getKey()).get();
        this.lineWrap = lineWrap;
    }

    public Collection<Attribute> getRequiredAttributes() {
        return Collections.emptyList();
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Adds a text as text element to this text field. Use this method if you want to add
     * something like a text literal to this textfield, e.g. colored text in BBCode. If you
     * want to add text directly, use {@link #span} to add all children to the text field root element.
     *
     * @param textElement is the text element.
     * @throws OptionException if the options can not be read from the {@link TextElement}.
     */
    public void addTextElement(TextElement textElement) throws OptionException {
        span.addTextElement(textElement);
    }

    public boolean isEmpty() {
        // Null or empty text both count as empty.
        return span.getText() == null || span.getText().isEmpty();
    }

    /**
     * Creates the {@link SpanImage} that holds the rendered contents.
     *
     * @param maxWidth   is the maximum width of the textfield as in {@link BufferedImage#getWidth()}.
     * @param maxHeight  is the maximum height of the textfield as in {@link BufferedImage#getHeight()}.
     * @param debugOnOff is a parameter to define if a debug output should be drawn.
     */
    protected void createSpanImage(int maxWidth, int maxHeight, boolean debugOnOff) {
        // Replaces any earlier span image. The skipped-line, width and bounds getters report only
        // the latest render.
        spanImage = new SpanImage(span, maxWidth, maxHeight, alignment, debugOnOff);
    }

    @Override
    public RenderingResult render(int maxWidth, int maxHeight, boolean debugOnOff) {
        boolean successful = true;
        createSpanImage(maxWidth, maxHeight, debugOnOff);

        Rectangle bounds = spanImage.getContentBounds();

        BufferedImage resultingImage = null;
        // Missing or empty content bounds mean no image and an unsuccessful result.
        if (bounds == null || bounds.isEmpty() == true) {
            successful = false;
            resultingImage = null;
            // The warning is added only in debug mode and only for empty text; non-empty text with
            // empty bounds adds no message here.
            if (isEmpty() == true && debugOnOff == true) {
                spanImage.getExecutionStatus().addElement(new StringElement(String.format("Textfield is empty (max. width: %d, max. height: %d)", maxWidth, maxHeight), ExecutionStatusElement.ErrorLevel.WARNING));
            }
        } else {
            resultingImage = spanImage.getBufferedImage();
        }

        ExecutionStatus status = spanImage.getExecutionStatus();

        // The span image's result can only turn success off, never back on.
        successful = spanImage.isSuccessful() == false ? false : successful;
        RenderingResult result = new RenderingResult(resultingImage, status, bounds, successful);

        return result;
    }

    /**
     * Returns if any lines are skipped during the render process after the
     * rendering of this {@link TextField}. This is a flag to ratify if some
     * lines or words could not be rendered.
     *
     * @return if some lines or words could not be rendered.
     */
    public boolean hasSkippedLines() {
        // Before the first render this returns false; the getters below likewise return empty or
        // zero defaults.
        return spanImage != null ? spanImage.hasSkippedLines() : false;
    }

    /**
     * Returns a {@link Map} of the
     * lines skipped during the render process after the rendering of this
     * {@link TextField}. The {@link Map} contains the line numbers
     * as key and the content of the lines as values.
     *
     * @return a {@link Map} holding line numbers and their contents.
     */
    public Map<Integer, String> getSkippedLines() {
        return spanImage != null ? spanImage.getSkippedLines() : new HashMap<>();
    }

    /**
     * Returns if the {@link at.draverel.toolkit.text.SpanImage} was not
     * able to draw the text using the regular width and has resetted the width to draw it.
     *
     * @return if the width was resetted.
     */
    public boolean isWidthResetted() {
        return spanImage != null ? spanImage.isWidthResetted() : false;
    }

    /**
     * Returns the width that was declared before the width was resetted
     * because a word did not fit in.
     *
     * @return the former width.
     */
    public int getWidthBeforeReset() {
        return spanImage != null ? spanImage.getWidthBeforeReset() : 0;
    }

    /**
     * Switches all contained {@link TextElement}s to their next minimum font size.
     *
     * @return if the font size of at least one text element has changed.
     * @throws OptionException if the option system is unable to read the required options.
     */
    public boolean changeMinimumFontSize() throws OptionException {
        boolean fontSizeChanged = false;

        for (TextElement textElement : span.getTextElements()) {
            boolean currentFontChanged = textElement.nextMinimumFontSize();
            // Every text element is stepped, even after one has changed; the result stays true
            // once any of them changed.
            fontSizeChanged = currentFontChanged ? currentFontChanged : fontSizeChanged;
        }

        return fontSizeChanged;
    }

    /**
     * Returns the condense flag of this text field.
     *
     * @return the condense flag.
     */
    public boolean wasLastChangeCondense() {
        return condense;
    }

    /**
     * Returns if this {@link TextField} has multiple lines.
     *
     * @return if this {@link TextField} has multiple lines.
     */
    public boolean hasMultipleLines() {
        return spanImage != null ? spanImage.hasMultipleLines() : false;
    }

    /**
     * Gets a {@link Collection} of {@link Word}s where a word
     * should be wrapped. For example: a word contains a delimiter that is  also a word
     * (e.g. the word 'Some Word' is a list of 'Some', ' ' and 'Word', where
     * 'word' should by wrapped regarding the {@link LineWrap} definition.
     *
     * @return the delimiter words.
     */
    public Collection<Word> getWrappedLineWords() {
        return spanImage != null ? spanImage.getMultipleLineWords() : new HashSet<>();
    }

    /**
     * Returns the contained {@link String} within this {@link TextField}.
     *
     * @return the contained text.
     */
    public String getText() {
        StringBuilder builder = new StringBuilder();

        // Leaf texts are joined without a separator.
        for (Word word : span.getLeaves()) {
            builder.append(word.getText());
        }

        return builder.toString();
    }

    /**
     * Returns if this text field holds at least one word that is condense enabled.
     *
     * @return if condense is enabled for this text field.
     * @throws OptionException if the options could not be parsed.
     */
    public boolean isCondenseEnabled() throws OptionException {
        for (Word word : span.getLeaves()) {
            if (word.isCondenseEnabled() == true) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the alignment bounds calculated by the {@link TextField}.
     *
     * @return the alignment bounds.
     */
    public Rectangle getAlignmentBounds() {
        if (spanImage != null) {
            // Falls back to the content bounds when there are no alignment bounds; null before the
            // first render.
            return spanImage.getAlignmentBounds() != null ? spanImage.getAlignmentBounds() : spanImage.getContentBounds();
        } else {
            return null;
        }
    }

    /**
     * Resets the condensed status of all {@link Word}s.
     */
    public void resetCondensed() {
        for (TextElement textElement : span.getLeaves()) {
            textElement.resetCondensed();
        }
    }

    /**
     * Returns if at least one {@link Word} has at least one font size
     * in its font size list that has not been drawn.
     *
     * @return if at least one {@link Word} has at least one font size remaining.
     * @throws OptionException if a related option could not be read.
     */
    public boolean hasFontSizesRemaining() throws OptionException {
        for (Word word : span.getLeaves()) {
            if (word.hasFontSizesRemaining() == true) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the LineWrap set to draw this text field.
     *
     * @return the line wrap status.
     */
    public LineWrap getLineWrap() {
        return lineWrap;
    }
}
