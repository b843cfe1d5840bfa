/*
 * A Word is a leaf text element holding one run of text (an ordinary word, a newline marker, a
 * plain space delimiter or a non-breaking delimiter) together with its style options. getWidth
 * measures lazily: it checks fontSizeContainer for a width cached under the current font-size and
 * condense-factor indices, and on a miss graphicsObjectChanged measures the text and stores the
 * result plus outline and shadow padding. draw paints the text either as a plain string or as a
 * filled and stroked glyph outline. When shadow is on, it paints into an offscreen image and
 * composites the shadowed image onto the caller's graphics.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.image.ShadowProperties;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a basic element of a text. It can either be a single word,
 * a mark for a newline or a delimiter that separates two words.
 */
public class Word extends TextElement implements Drawable {

    /**
     * NONE is the default; isIgnoreIfDrawnIncomplete and isFloat test for the other two values.
     */
    public enum RenderingHint {
        NONE, IGNORE_IF_NOT_DRAWN_CORRECT, FLOAT
    }

    private String text;
    private boolean bullet = false;
    /**
     * Only stored and read back through setSkipped and isSkipped within this class.
     */
    private boolean skipped;
    private RenderingHint renderingHint = RenderingHint.NONE;

    /**
     * Filled once per constructor from the shadow options; the shadow getters return these
     * captured values rather than re-reading the options.
     */
    private final ShadowProperties shadowProperties;

    public Word(String text, Map<String, Option<?>> options, RenderingHint renderingHint) throws OptionException, IllegalArgumentException {
        this(text, options, renderingHint, false);
    }

    public Word(String text, Map<String, Option<?>> options) throws OptionException, IllegalArgumentException {
        this(text, options, RenderingHint.NONE);
    }

    /**
     * Copies options, parent, inherited option values and text, but resets renderingHint to NONE
     * and leaves bullet false; use the three-argument copy constructor to carry those over. Shadow
     * properties are read after inherit so they reflect the inherited options.
     */
    public Word(Word word) throws OptionException {
        super(word.getOptions(), true);
        setParent(word.getParent());
        this.optionContainer.inherit(word.optionContainer);
        this.text = word.text;
        this.renderingHint = RenderingHint.NONE;
        shadowProperties = initShadowProperties();
    }

    public Word(Word word, boolean bullet, RenderingHint renderingHint) throws OptionException {
        this(word);
        this.renderingHint = renderingHint;
        this.bullet = bullet;
    }

    public Word(Map<String, Option<?>> options, Word... words) throws OptionException {
        this(options, RenderingHint.NONE, words);
    }

    /**
     * Concatenates the text of the given words, skipping null words and null or empty texts, so
     * ("ab", null, "c") gives "abc"; unlike the String constructor, an empty result is accepted
     * here.
     */
    public Word(Map<String, Option<?>> options, RenderingHint renderingHint, Word... words) throws OptionException {
        super(options, true);
        this.renderingHint = renderingHint;
        shadowProperties = initShadowProperties();
        StringBuilder builder = new StringBuilder();
        for (Word word : words) {
            if (word != null && word.text != null && !word.text.isEmpty()) {
                builder.append(word.text);
            }
        }
        text = builder.toString();
    }

    public Word(String text, Map<String, Option<?>> options, RenderingHint renderingHint, boolean bullet)
            throws IllegalArgumentException, OptionException {
        super(options, true);
        this.renderingHint = renderingHint;
        this.bullet = bullet;
        shadowProperties = initShadowProperties();
        // Null text is rejected for every word, while empty text is allowed only for bullets.
        if (text == null || (!bullet && text.isEmpty())) {
            throw new IllegalArgumentException("Cannot create empty word");
        }
        this.text = text;
    }

    public Word(Map<String, Option<?>> options, boolean bullet, RenderingHint renderingHint, Word... words) throws OptionException {
        this(options, renderingHint, words);
        this.bullet = bullet;
    }

    @Override
    public Collection<Attribute> getRequiredAttributes() {
        return Collections.emptyList();
    }

    /**
     * Builds one option per SPAN template attribute; any failure in createOption is wrapped, so a
     * single bad attribute aborts the whole map.
     */
    private static Map<String, Option<?>> createDefaultOptions() throws OptionException {
        Map<String, Option<?>> options = new HashMap<String, Option<?>>();
        for (Attribute attribute : TemplateNode.SPAN.getAttributeList()) {

            try {
                options.put(attribute.getKey(), attribute.createOption());
            } catch (Exception exc) {
                throw new OptionException(exc);
            }
        }
        return options;
    }

    public static Word newlineWord() throws OptionException {
        return newlineWord(createDefaultOptions());
    }

    public static Word newlineWord(Map<String, Option<?>> options) throws OptionException {
        return new Word(Const.NEWLINE, options);
    }

    public static Word newLineWord(Map<String, Option<?>> options, boolean bullet, RenderingHint renderingHint) throws OptionException {
        return new Word(Const.NEWLINE, options, renderingHint, bullet);
    }

    public static Word newLineWord(Map<String, Option<?>> options, RenderingHint renderingHint) throws OptionException {
        return new Word(Const.NEWLINE, options, renderingHint);
    }

    public static Word delimiterWord(Map<String, Option<?>> options) throws OptionException {
        return new Word(" ", options);
    }

    public static Word delimiterWord(Map<String, Option<?>> options, boolean bullet, RenderingHint renderingHint) throws IllegalArgumentException, OptionException {
        return new Word(" ", options, renderingHint, bullet);
    }

    public static Word nonBreakingDelimiterWord(Map<String, Option<?>> options) throws OptionException {
        return new Word(Const.NON_BREAKING_DELIMITER, options);
    }

    public boolean isNewline() {
        return Const.NEWLINE.equals(getText());
    }

    public boolean isDelimiter() {
        // Only a plain space counts, so a word built by nonBreakingDelimiterWord is not a
        // delimiter.
        return " ".equals(getText());
    }

    public boolean isEmpty() {
        return getText().isEmpty();
    }

    public boolean isIgnoreIfDrawnIncomplete() {
        return renderingHint.equals(RenderingHint.IGNORE_IF_NOT_DRAWN_CORRECT);
    }

    public boolean isFloat() {
        return renderingHint.equals(RenderingHint.FLOAT);
    }

    @Override
    public String getText() {
        return text;
    }

    public int getXOffsetForMultipleLines(Graphics2D graphics) throws OptionException {
        // Only a word whose direct parent is a ListItem gets a non-zero offset, taken from that
        // item's parent ListElement, which must be a ListElement or the cast fails; every other
        // case returns 0.
        if (getParent() instanceof ListElement || getParent() instanceof ListItem) {
            ListElement listElement = getParent() instanceof ListElement ? (ListElement) getParent() : (ListElement) getParent().getParent();
            if (getParent() instanceof ListItem) {
                ListItem listItem;
                listItem = (ListItem) getParent();
                return listElement.getXOffsetForMultipleLines(graphics, listItem);
            }
        }
        return 0;
    }

    @Override
    protected void graphicsObjectChanged(Graphics2D graphics) throws OptionException {
        // Measures only on a cache miss for the current size and condense pair, so each
        // combination is measured at most once.
        if (!fontSizeContainer.containsWidth(currentFontSizeIndex, currentCondenseFactorIndex)) {
            String currentText = getUnicodeUpdatedText();

            if (!currentText.isEmpty()) {
                double wordWidth = 0;

                try {
                    AttributedString attributedString = new AttributedString(currentText, getFont().getAttributes());
                    int paragraphEnd = attributedString.getIterator().getEndIndex();
                    // With a break width of Float.MAX_VALUE the measurer never wraps, so
                    // nextLayout returns the whole text as one layout.
                    LineBreakMeasurer measurer = new LineBreakMeasurer(attributedString.getIterator(), graphics.getFontRenderContext());
                    float breakWidth = Float.MAX_VALUE;
                    TextLayout layout = measurer.nextLayout(breakWidth);
                    Shape blackBoxBounds = layout.getBlackBoxBounds(0, paragraphEnd);
                    // Uses the right edge of the inked area (left bearing plus ink width) rather
                    // than the advance.
                    wordWidth = blackBoxBounds.getBounds().x + blackBoxBounds.getBounds().width;
                    // A trailing whitespace character has no ink, and an all-blank text gives zero
                    // ink width, so in both cases the rounded advance is used instead.
                    if (TextUtils.isWhitespace(currentText.substring(currentText.length() - 1)) || wordWidth == 0) {
                        wordWidth = Math.round(layout.getAdvance());
                    }
                } catch (ArrayIndexOutOfBoundsException exc) {
                    // fall back to the font metrics if no text layout could be measured
                    wordWidth = graphics.getFontMetrics(getFont()).getStringBounds(currentText, graphics).getWidth();
                }
                // Rounds to one decimal and then to an integer before adding the padding; for
                // example 41.46 becomes 415/10 = 41.5, then 42, and with 18 pixels of padding 60
                // is stored.
                fontSizeContainer.storeWidth(currentFontSizeIndex, currentCondenseFactorIndex, getAdditionalSize() + (int) Math.round((double)Math.round(wordWidth * 10) / 10));
            } else {
                // Empty text caches 0 without any outline or shadow padding.
                fontSizeContainer.storeWidth(currentFontSizeIndex, currentCondenseFactorIndex, 0);
            }
        }
    }

    private int getAdditionalSize() throws OptionException {
        int additionalSize = 0;
        // An outline drawn outside the glyphs and thicker than 1 widens both sides, hence twice
        // the thickness. A blurred shadow needs three times its size and a sharp one twice. For
        // example, outside thickness 3 plus blurred size 4 gives 6 + 12 = 18.
        if (!isOutlineInside() && getOutlineThickness() > 1) {
            additionalSize += getOutlineThickness()*2;
        }
        if (isShadowEnabled()) {
            additionalSize += isShadowBlur() ? getShadowSize()*3 : getShadowSize()*2;
        }
        return additionalSize;
    }

    @Override
    public int getHeight(Graphics2D graphics) throws OptionException {
        // Height gets the same padding as width, so outline and shadow fit vertically too.
        return super.getHeight(graphics) + getAdditionalSize();
    }

    public int getWidth(Graphics2D graphics) throws OptionException {
        if (!fontSizeContainer.containsWidth(currentFontSizeIndex, currentCondenseFactorIndex)) {
            graphicsObjectChanged(graphics);
        }

        return fontSizeContainer.getWidth(currentFontSizeIndex, currentCondenseFactorIndex);
    }

    @Override
    public Rectangle getBounds(Graphics2D graphics, int xPos, int yPos) throws OptionException {
        // Rectangle.add grows the zero-size rectangle at (xPos, yPos) to the bottom-right point,
        // so x=10, y=20, width 30, height 15 yields (10, 20, 30, 15).
        Rectangle bounds = new Rectangle(new Point(xPos, yPos));
        int botRightX = xPos + getWidth(graphics);
        int botRightY = yPos + getHeight(graphics);
        bounds.add(new Point(botRightX, botRightY));
        bounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
        return bounds;
    }

    @Override
    public Rectangle getTextBounds(Graphics2D graphics, int xPos, int yPos) throws OptionException {
        TextLayout textLayout = new TextLayout(getUnicodeUpdatedText(), getFont(), graphics.getFontRenderContext());

        Rectangle bounds = new Rectangle(new Point(xPos, yPos));
        int botRightX = xPos + (int)Math.round(textLayout.getBounds().getWidth());
        int botRightY = yPos - Math.round(new TextLayout(getUnicodeUpdatedText(), getFont(), graphics.getFontRenderContext()).getAscent());
        bounds.add(new Point(botRightX, botRightY));
        bounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
        // Returns the same padded rectangle as getBounds.
        return getBounds(graphics, xPos, yPos);
    }

    @Override
    public Rectangle draw(Graphics2D graphics, int width, int height, int xPos, int yPos) throws OptionException {
        BufferedImage img = null;
        Graphics2D inputGraphics = graphics;
        // Bounds are taken from the caller's graphics before it may be swapped for the offscreen
        // one.
        Rectangle bounds = getBounds(graphics, xPos, yPos);

        if (isShadowEnabled()) {
            // The offscreen image spans the full width by height area, so drawing at xPos and yPos
            // inside it lands at the same place once the image is composited at 0,0.
            img = graphics.getDeviceConfiguration().createCompatibleImage(width, height);
            graphics = img.createGraphics();
        }

        graphics.setFont(getFont());
        final int topLeftXForDrawing = xPos;
        // drawString positions text by its baseline, so the ascent is added to the top y.
        final int topLeftYForDrawing = yPos + getAscent(graphics);

        if (isOutline()) {
            AffineTransform tx = new AffineTransform();
            TextLayout textLayout = new TextLayout(getUnicodeUpdatedText(), getFont(), graphics.getFontRenderContext());
            // The untransformed outline lies relative to the baseline at the origin, with negative
            // y above the baseline.
            Shape outline = textLayout.getOutline(null);
            Rectangle2D outlineBounds = outline.getBounds2D();

            double topOffset = 0;
            // topOffset places the baseline at the ascent below yPos. With ascent 20, y -15 and
            // height 19 (bottom 4), it is 20-19+4 = 5, so the translation is yPos+15+5 = yPos+20;
            // with y -15 and height 15 the else branch also gives 5.
            if (outlineBounds.getY() + outlineBounds.getHeight() > 0) {
                double tmp = Math.abs(outlineBounds.getY() + outlineBounds.getHeight());
                topOffset = textLayout.getAscent() - outlineBounds.getHeight() + tmp;
            } else if (textLayout.getAscent() > outlineBounds.getHeight()) {
                topOffset = textLayout.getAscent() - outlineBounds.getHeight();
            }
            // A thick outside stroke extends half its width beyond the glyph, so the glyph is
            // shifted by half the thickness (integer division, 5 gives 2) to keep the stroke
            // inside the padded bounds.
            topOffset += (!isOutlineInside() && getOutlineThickness() != 1) ? getOutlineThickness() / 2 : 0;
            double usedXPos = (!isOutlineInside() && getOutlineThickness() != 1) ? getOutlineThickness() / 2 : 0;
            // Subtracting the outline's own x removes the left bearing, so the ink starts at xPos
            // plus the stroke shift.
            tx.translate(xPos + usedXPos  - outline.getBounds().x, yPos - outline.getBounds().y + topOffset);
            outline = textLayout.getOutline(tx);

            // For an outside outline the stroke is drawn first and the fill painted over it,
            // hiding the inner half of the stroke; otherwise the fill comes first and the stroke
            // is drawn over it with default caps and joins.
            if (!isOutlineInside() && getOutlineThickness() != 1) {
                graphics.setPaint(getOutlineColor());
                graphics.setStroke(new BasicStroke(getOutlineThickness(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                graphics.draw(outline);
                graphics.setPaint(optionContainer.getColorOptionValue(Attribute.COLOR.getKey()));
                graphics.fill(outline);
            } else {
                graphics.setPaint(optionContainer.getColorOptionValue(Attribute.COLOR.getKey()));
                graphics.fill(outline);
                graphics.setPaint(getOutlineColor());
                graphics.setStroke(new BasicStroke(getOutlineThickness()));
                graphics.draw(outline);
            }
        } else {
            graphics.setPaint(optionContainer.getColorOptionValue(Attribute.COLOR.getKey()));
            graphics.drawString(getUnicodeUpdatedText(), topLeftXForDrawing, topLeftYForDrawing);
        }

        if (isShadowEnabled()) {
            // The offscreen graphics is disposed before its image is handed to applyShadow; the
            // shadowed result is drawn onto the caller's graphics, and the bounds computed at
            // entry are returned.
            graphics.dispose();
            BufferedImage applyShadow = ImageUtils.applyShadow(img, shadowProperties);
            inputGraphics.drawImage(applyShadow, null, 0, 0);
        }
        return bounds;
    }

    @Override
    public String toString() {
        return "[" + text + "]";
    }

    @Override
    public List<Word> getLeaves() {
        List<Word> leaves = new ArrayList<Word>();
        leaves.add(this);
        return leaves;
    }

    public boolean isBullet() {
        return bullet;
    }

    @Override
    protected void propagateOptions() throws OptionException {

    }

    @Override
    public Map<String, Option<?>> getOptions() {
        return super.getOptions();
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public RenderingHint getRenderingHint() {
        return renderingHint;
    }

    /**
     * Measures the rounded advance of a single space in this word's font; it ignores the word's
     * own text and is not cached.
     */
    public int getDelimiterWidth(Graphics2D graphics) throws OptionException {
        TextLayout layout = new TextLayout(" ", getFont(), graphics.getFontRenderContext());
        return Math.round(layout.getAdvance());
    }

    public boolean isOutline() throws OptionException {
        return optionContainer.getBooleanOptionValue(Attribute.OUTLINE.getKey());
    }

    public int getOutlineThickness() throws OptionException {
        return optionContainer.getIntegerOptionValue(Attribute.OUTLINE_THICKNESS.getKey());
    }
    public Paint getOutlineColor() throws OptionException {
        return optionContainer.getColorOptionValue(Attribute.OUTLINE_COLOR.getKey());
    }

    public boolean isOutlineInside() throws OptionException {
        return optionContainer.getBooleanOptionValue(Attribute.OUTLINE_INSIDE.getKey());
    }

    public boolean isShadowEnabled() throws OptionException {
        return optionContainer.getBooleanOptionValue(Attribute.SHADOW.getKey());
    }

    /**
     * The shadow getters read the values captured at construction, not the current options.
     */
    public Paint getShadowColor() throws OptionException {
        return shadowProperties.getColor();
    }

    public int getShadowSize() throws OptionException {
        return shadowProperties.getSize();
    }

    public double getShadowAlpha() {
        return shadowProperties.getAlpha();
    }

    public boolean isShadowBlur() {
        return shadowProperties.isBlur();
    }

    /**
     * Reads color, size, alpha, blur and angle, in that order, from this word's options.
     */
    private ShadowProperties initShadowProperties() throws OptionException {
        return new ShadowProperties(
                optionContainer.getColorOptionValue(Attribute.SHADOW_COLOR.getKey()),
                optionContainer.getIntegerOptionValue(Attribute.SHADOW_SIZE.getKey()),
                optionContainer.getDoubleOptionValue(Attribute.SHADOW_ALPHA.getKey()),
                optionContainer.getBooleanOptionValue(Attribute.SHADOW_BLUR.getKey()),
                optionContainer.getDoubleOptionValue(Attribute.SHADOW_ANGLE.getKey()));
    }
}
