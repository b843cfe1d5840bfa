/*
 * Abstract base for text nodes arranged in a parent-linked tree, whose styling comes from options
 * registered in a TextOptionContainerImpl. The constructors register options first, then resolve
 * the font family, style and weight from them, then create an empty metrics cache. getFont builds
 * an AWT Font from the current indices into the font-size and condense-factor option arrays. The
 * next…, set… and reset… methods move those indices, and the floor indices limit how far back they
 * can go. Ascent, descent and height are measured lazily and cached in fontSizeContainer under
 * each (font-size index, condense index) pair.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.image.Padding;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.options.OptionProvider;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TextElement extends Element implements OptionProvider<TextOptionContainer> {

    public static enum FontStyle {
        NORMAL, ITALIC
    }

    public static enum FontWeight {
        NORMAL, BOLD
    }

    public static enum TextDecoration {
        UNDERLINE, LINETHROUGH, NONE
    }

    /**
     * A null parent marks the root; getRoot, getPathToRoot and getTopElementWithOptionSet all walk
     * upward through these links.
     */
    protected TextElement parent = null;
    protected TextOptionContainerImpl optionContainer = new TextOptionContainerImpl();

    /**
     * Index into the FONT_SIZE option array; together with the condense index it forms the key for
     * every fontSizeContainer entry.
     */
    protected int currentFontSizeIndex = 0;
    protected int currentCondenseFactorIndex = 0;
    /**
     * Floor for currentCondenseFactorIndex; resetCondensed returns to it and
     * setFixedCondenseFactor raises the current index up to it.
     */
    private int fixedCondenseFactorIndex = 0;

    /**
     * Hold AWT style constants (Font.PLAIN, Font.ITALIC, Font.BOLD) that getFont adds together.
     */
    private int fontStyleInt;
    private int fontWeightInt;
    private String fontFamily;

    /**
     * Floor for currentFontSizeIndex; setFontSizeIndex treats its argument as an offset from this
     * value.
     */
    private int minimumFontSizeIndex = 0;

    /**
     * Selects WRAPPED_LINE_SPACING instead of LINE_SPACING; only applyWrappedLineSpace sets it,
     * and nothing here clears it.
     */
    private boolean useWrappedLineSpacing = false;
    protected FontSizeContainer fontSizeContainer;

    /**
     * registerOptions must run before initFontOptions, because initFontOptions reads the family,
     * style and weight back out of optionContainer.
     */
    public TextElement(Map<String, Option<?>> options, Class<? extends Element> elementClass) throws OptionException {
        super(options, elementClass);
        registerOptions(options);
        initFontOptions();
        initFontSizeContainer();
    }

    private void initFontSizeContainer() {
        this.fontSizeContainer = new FontSizeContainer();
    }

    /**
     * With null options, registerOptions falls back to creating default options from
     * getAttributes.
     */
    public TextElement(Class<? extends Element> elementClass) throws OptionException {
        this(null, elementClass);
        initFontOptions();
        initFontSizeContainer();
    }

    public TextElement(Map<String, Option<?>> options, boolean ignoreAttributes) throws OptionException {
        super(options, ignoreAttributes);
        registerOptions(options);
        // Font options are read only when all four font keys are present; otherwise fontFamily
        // stays null and both style ints stay 0.
        if (containsFontOptions(options)) {
            initFontOptions();
        }
        initFontSizeContainer();
    }

    private boolean containsFontOptions(Map<String, Option<?>> options) {
        return options.containsKey(Attribute.FONT_FAMILY.getKey()) &&
                options.containsKey(Attribute.FONT_STYLE.getKey()) &&
                options.containsKey(Attribute.FONT_WEIGHT.getKey()) &&
                options.containsKey(Attribute.FONT_SIZE.getKey());
    }

    /**
     * Takes the first family, in list order, that TextUtils reports as available; for example,
     * ["A", "B"] with only B installed gives B.
     */
    private void initFontOptions() throws OptionException {
        Object[] fontFamilies = optionContainer.getStringArrayOptionValue(Attribute.FONT_FAMILY.getKey());
        this.fontFamily = null;

        for (Object font : fontFamilies) {
            if (TextUtils.isFontAvailable(font.toString())) {
                this.fontFamily = font.toString();
                break;
            }
        }

        // Reached when the family list is empty or no entry is available, so the element is never
        // left without a family after this method.
        if (this.fontFamily == null) {
            throw new OptionException(String.format("None of the specified fonts available: %s", Arrays.toString(fontFamilies)));
        }

        FontStyle fontStyle = optionContainer.getFontStyleOptionValue(Attribute.FONT_STYLE.getKey());
        FontWeight fontWeight = optionContainer.getFontWeightOptionValue(Attribute.FONT_WEIGHT.getKey());

        fontStyleInt = 0;
        switch (fontStyle) {
            case NORMAL: fontStyleInt = Font.PLAIN; break;
            case ITALIC: fontStyleInt = Font.ITALIC; break;
            default: fontStyleInt = Font.PLAIN;
        }

        fontWeightInt = 0;
        switch (fontWeight) {
            case NORMAL: fontWeightInt = Font.PLAIN; break;
            case BOLD: fontWeightInt = Font.BOLD; break;
            default: fontWeightInt = Font.PLAIN;
        }
    }

    private void registerOptions(Map<String, Option<?>> options) throws OptionException {
        if (options != null) {
            registerTextOptions(options.values());
        } else {
            registerTextOptions();
        }
    }

    protected void registerTextOptions(Collection<Option<?>> options) throws OptionException {
        for (Option<?> option : options) {
            optionContainer.registerOption(option);
        }
    }

    /**
     * Any exception from createOption is wrapped, so callers only ever see OptionException.
     */
    protected void registerTextOptions() throws OptionException {
        for (Attribute attribute : getAttributes()) {
            try {
                optionContainer.registerOption(attribute.createOption());
            } catch (Exception exc) {
                throw new OptionException(exc);
            }
        }
    }

    /**
     * The height is measured once per index pair, but the line spacing is added on every call, so
     * switching to wrapped spacing takes effect without clearing the cache.
     */
    public int getHeight(Graphics2D graphics) throws OptionException {
        if (!fontSizeContainer.containsHeight(currentFontSizeIndex, currentCondenseFactorIndex)) {
            preloadValues(graphics);
        }
        return fontSizeContainer.getHeight(currentFontSizeIndex, currentCondenseFactorIndex) + getLineSpacing();
    }

    public int getAscent(Graphics2D graphics) throws OptionException {
        if (!fontSizeContainer.containsAscent(currentFontSizeIndex, currentCondenseFactorIndex)) {
            preloadValues(graphics);
        }
        return fontSizeContainer.getAscent(currentFontSizeIndex, currentCondenseFactorIndex);
    }

    /**
     * Measures the current text with the current font, so the values depend on both indices, and
     * stores each rounded value. For example, ascent 11.6, descent 3.2 and leading 0.4 store 12, 3
     * and round(15.2) = 15.
     */
    private void preloadValues(Graphics2D graphics) throws OptionException {
        if (!getUnicodeUpdatedText().isEmpty()) {
            try {
                TextLayout textLayout = new TextLayout(getUnicodeUpdatedText(), this.getFont(), graphics.getFontRenderContext());

                fontSizeContainer.storeAscent(currentFontSizeIndex, currentCondenseFactorIndex, Math.round(textLayout.getAscent()));
                fontSizeContainer.storeDescent(currentFontSizeIndex, currentCondenseFactorIndex, Math.round(textLayout.getDescent()));
                fontSizeContainer.storeHeight(currentFontSizeIndex, currentCondenseFactorIndex, Math.round(textLayout.getAscent() + textLayout.getDescent() + textLayout.getLeading()));

            } catch (ArrayIndexOutOfBoundsException exc) {
                // Fall back to the font's line metrics when the text layout cannot be built
                LineMetrics lineMetrics = graphics.getFontMetrics(this.getFont()).getLineMetrics(getUnicodeUpdatedText(), graphics);
                fontSizeContainer.storeAscent(currentFontSizeIndex, currentCondenseFactorIndex, Math.round(lineMetrics.getAscent()));
                fontSizeContainer.storeDescent(currentFontSizeIndex, currentCondenseFactorIndex, Math.round(lineMetrics.getDescent()));
                fontSizeContainer.storeHeight(currentFontSizeIndex, currentCondenseFactorIndex, Math.round(lineMetrics.getAscent() + lineMetrics.getDescent() + lineMetrics.getLeading()));
            }
        } else {
            // TextLayout rejects an empty string, so empty text is given zero metrics instead of
            // being measured.
            fontSizeContainer.storeAscent(currentFontSizeIndex, currentCondenseFactorIndex, 0);
            fontSizeContainer.storeDescent(currentFontSizeIndex, currentCondenseFactorIndex, 0);
            fontSizeContainer.storeHeight(currentFontSizeIndex, currentCondenseFactorIndex, 0);
        }
        // Subclasses are notified after every remeasurement, including the empty-text case.
        graphicsObjectChanged(graphics);
    }

    protected abstract void graphicsObjectChanged(Graphics2D graphics) throws OptionException;

    protected int getDescent(Graphics2D graphics) throws OptionException {
        if (!fontSizeContainer.containsDescent(currentFontSizeIndex, currentCondenseFactorIndex)) {
            preloadValues(graphics);
        }
        preloadValues(graphics);
        return fontSizeContainer.getDescent(currentFontSizeIndex, currentCondenseFactorIndex) + getLineSpacing();
    }

    /**
     * The graphics argument is not used; the leading is just the configured line spacing.
     */
    protected int getLeading(Graphics2D graphics) throws OptionException {
        return getLineSpacing();
    }

    protected int getLineSpacing() throws OptionException {
        return useWrappedLineSpacing ? optionContainer.getIntegerOptionValue(Attribute.WRAPPED_LINE_SPACING.getKey()) : optionContainer.getIntegerOptionValue(Attribute.LINE_SPACING.getKey());
    }

    /**
     * Without a WRAPPED_LINE_SPACING option the element keeps using LINE_SPACING.
     */
    public void applyWrappedLineSpace() throws OptionException {
        if (optionContainer.hasOption(Attribute.WRAPPED_LINE_SPACING.getKey())) {
            useWrappedLineSpacing = true;
        }
    }

    protected TextElement getParent() {
        return parent;
    }

    protected void setParent(TextElement parent) {
        this.parent = parent;
    }

    protected TextElement getRoot() {
        if (parent == null) {
            return this;
        } else {
            return parent.getRoot();
        }
    }

    /**
     * Builds the list root first through recursion; for root R, child C and leaf W, calling it on
     * W gives [R, C, W].
     */
    protected List<TextElement> getPathToRoot() {
        List<TextElement> path = new ArrayList<TextElement>();
        if (getParent() != null) {
            path.addAll(getParent().getPathToRoot());
        }
        path.add(this);
        return path;
    }

    /**
     * Ancestors are asked first, so the topmost element whose option source compares as 1 against
     * Option.Source.NONE wins. It returns null when no element on the path qualifies.
     */
    protected TextElement getTopElementWithOptionSet(String optionKey) throws OptionException {
        if (parent != null) {
            TextElement parentWithOption = parent.getTopElementWithOptionSet(optionKey);
            if (parentWithOption != null) {
                return parentWithOption;
            }
        }
        if (optionContainer.comparePriorities(optionContainer.getOption(optionKey).getSource(), Option.Source.NONE) == 1) {
            return this;
        } else {
            return null;
        }
    }

    /**
     * Arguments go to Padding in top, right, bottom, left order.
     */
    protected Padding getPadding() throws OptionException {
        int top = optionContainer.getIntegerOptionValue(Attribute.PADDING_TOP.getKey());
        int right = optionContainer.getIntegerOptionValue(Attribute.PADDING_RIGHT.getKey());
        int bottom = optionContainer.getIntegerOptionValue(Attribute.PADDING_BOTTOM.getKey());
        int left = optionContainer.getIntegerOptionValue(Attribute.PADDING_LEFT.getKey());
        return new Padding(top, right, bottom, left);
    }

    protected Font getFont() throws OptionException {


        int fontSize = getFontSize();

        // The two constants occupy distinct bits, so adding them combines them: BOLD (1) + ITALIC
        // (2) = 3, the same as BOLD | ITALIC.
        Font font = new Font(fontFamily, fontWeightInt + fontStyleInt, fontSize);
        Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();

        // Each attribute is added only when it differs from the default, so deriveFont runs only
        // if at least one was set.
        if (getLetterSpacing() != 0) {
            attributes.put(TextAttribute.TRACKING, getLetterSpacing());
        }

        SuperScript superScript = getSuperScript();

        // Any value other than NORMAL or SUPERSCRIPT is treated as subscript.
        if (!superScript.equals(SuperScript.NORMAL)) {
            attributes.put(TextAttribute.SUPERSCRIPT, superScript.equals(SuperScript.SUPERSCRIPT) ? TextAttribute.SUPERSCRIPT_SUPER : TextAttribute.SUPERSCRIPT_SUB);
        }

        TextDecoration textDecoration = getTextDecoration();

        if (textDecoration == TextDecoration.LINETHROUGH) {
            attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        } else if (textDecoration == TextDecoration.UNDERLINE) {
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        }

        if (attributes.size() > 0) {
            font = font.deriveFont(attributes);
        }

        // Condensing comes last, so the transform is applied on top of the attribute-derived font.
        return isCondenseEnabled() ? applyCondensing(font) : font;
    }

    public double getLetterSpacing() throws OptionException {
        return optionContainer.getDoubleOptionValue(Attribute.LETTER_SPACING.getKey());
    }

    public SuperScript getSuperScript() throws OptionException {
        return (SuperScript) optionContainer.getEnumOptionValue(Attribute.SUPERSCRIPT.getKey());
    }

    /**
     * Condensing counts as disabled exactly when the current factor equals 1.0.
     */
    public boolean isCondenseEnabled() throws OptionException {
        return !optionContainer.getDoubleArrayOptionValue(Attribute.CONDENSE_FACTOR.getKey())[currentCondenseFactorIndex].equals(Double.valueOf(1.0d));
    }

    public boolean hasCondenseStepsRemaining() throws OptionException {
        return currentCondenseFactorIndex < optionContainer.getDoubleArrayOptionValue(Attribute.CONDENSE_FACTOR.getKey()).length - 1;
    }

    private Font applyCondensing(Font font) throws OptionException {
        return font.deriveFont(getCondensingTransformation());
    }

    /**
     * The matrix scales x by the factor and leaves y unchanged; with a factor of 0.8, glyphs get
     * 80% of their width and keep their full height.
     */
    private AffineTransform getCondensingTransformation() throws OptionException {
        return new AffineTransform(getCondenseFactor(), 0.0d, 0.0d, 1.0d, 0.0d, 0.0d);
    }

    private double getCondenseFactor() throws OptionException {
        return (Double) optionContainer.getDoubleArrayOptionValue(Attribute.CONDENSE_FACTOR.getKey())[currentCondenseFactorIndex];
    }

    protected int getFontSize() throws OptionException {
        return (Integer) optionContainer.getIntegerArrayOptionValue(Attribute.FONT_SIZE.getKey())[currentFontSizeIndex];
    }

    /**
     * Raises the floor to one past max(floor, current) and pulls the current index up to it. For
     * example, with 3 sizes, floor 0 and current 1, the floor and current both become 2 and it
     * returns true. Once the floor is at the last index it returns false, though the floor may
     * still have been raised to the current index first.
     */
    public boolean nextMinimumFontSize() throws OptionException {
        Object[] fontSizes = optionContainer.getIntegerArrayOptionValue(Attribute.FONT_SIZE.getKey());

        if (minimumFontSizeIndex < currentFontSizeIndex) {
            minimumFontSizeIndex = currentFontSizeIndex;
        }

        if (minimumFontSizeIndex < fontSizes.length - 1) {
            minimumFontSizeIndex++;

            if (currentFontSizeIndex < minimumFontSizeIndex) {
                currentFontSizeIndex = minimumFontSizeIndex;
            }
            return true;
        }
        return false;
    }

    /**
     * Clamps to the floor first, then advances by one. At the last index it returns false and
     * leaves the index where it is.
     */
    public boolean nextFontSize() throws OptionException {
        Object[] fontSizes = optionContainer.getIntegerArrayOptionValue(Attribute.FONT_SIZE.getKey());

        // Never step from an index below the minimum font size
        if (currentFontSizeIndex < minimumFontSizeIndex) {
            currentFontSizeIndex = minimumFontSizeIndex;
        }

        if (currentFontSizeIndex < fontSizes.length - 1) {
            currentFontSizeIndex++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the new factor after advancing. At the last entry it returns 1d and leaves the index
     * unchanged.
     */
    public double nextCondenseFactor() throws OptionException {
        Object[] condenseFactors = optionContainer.getDoubleArrayOptionValue(Attribute.CONDENSE_FACTOR.getKey());

        if (currentCondenseFactorIndex < condenseFactors.length - 1) {
            currentCondenseFactorIndex++;
            return (double) condenseFactors[currentCondenseFactorIndex];
        } else {
            return 1d;
        }
    }

    /**
     * Out-of-range indices are silently ignored. A valid index is assigned directly, without
     * comparing it to fixedCondenseFactorIndex.
     */
    public void setCondenseFactor(int condenseFactorIndex) throws OptionException {
        Object[] condenseFactors = optionContainer.getDoubleArrayOptionValue(Attribute.CONDENSE_FACTOR.getKey());

        if (condenseFactorIndex >= 0 && condenseFactorIndex < condenseFactors.length) {
            currentCondenseFactorIndex = condenseFactorIndex;
        }
    }

    /**
     * Moves the current index only when it is below the new floor, so an element that is already
     * more condensed stays where it is.
     */
    public void setFixedCondenseFactor(int condenseFactorIndex) throws OptionException {
        Object[] condenseFactors = optionContainer.getDoubleArrayOptionValue(Attribute.CONDENSE_FACTOR.getKey());

        if (condenseFactorIndex >= 0 && condenseFactorIndex < condenseFactors.length) {
            fixedCondenseFactorIndex = condenseFactorIndex;
            if (currentCondenseFactorIndex < fixedCondenseFactorIndex) {
                currentCondenseFactorIndex = fixedCondenseFactorIndex;
            }
        }
    }

    public boolean hasFontSizesRemaining() throws OptionException {
        return currentFontSizeIndex < optionContainer.getIntegerArrayOptionValue(Attribute.FONT_SIZE.getKey()).length - 1;
    }

    public abstract List<Word> getLeaves();

    protected abstract void propagateOptions() throws OptionException;

    public abstract String getText();

    /**
     * The result depends on getFont, and therefore on the current indices, so it is recomputed on
     * every call rather than cached.
     */
    public String getUnicodeUpdatedText() throws OptionException {
        return TextUtils.updateUnicodeRange(getText(), getFont());
    }

    @Override
    public TextOptionContainer getOptionContainer() {
        return optionContainer;
    }

    /**
     * Restores the index floors set by setFixedCondenseFactor and by the minimum-font-size
     * methods.
     */
    public void resetCondensed() {
        currentCondenseFactorIndex = fixedCondenseFactorIndex;
    }

    public void resetFontSize() {
        currentFontSizeIndex = minimumFontSizeIndex;
    }

    public int getFontSizeIndex() {
        return currentFontSizeIndex;
    }

    public int getCondenseFactorIndex() {
        return currentCondenseFactorIndex;
    }

    public void setMinimumFontSizeIndex(int fontSizeIndex) throws OptionException {
        Object[] fontSizes = optionContainer.getIntegerArrayOptionValue(Attribute.FONT_SIZE.getKey());

        if (fontSizeIndex >= 0 && fontSizeIndex < fontSizes.length) {
            minimumFontSizeIndex = fontSizeIndex;
            if (currentFontSizeIndex < minimumFontSizeIndex) {
                currentFontSizeIndex = minimumFontSizeIndex;
            }
        }
    }

    /**
     * The argument is relative to the floor. With floor 2 and 5 sizes, 1 selects index 3, while 3
     * would give 5, which is not below 5, so it is ignored.
     */
    public void setFontSizeIndex(int fontSizeIndex) throws OptionException {
        Object[] fontSizes = optionContainer.getIntegerArrayOptionValue(Attribute.FONT_SIZE.getKey());

        if (fontSizeIndex >= 0 && fontSizeIndex + minimumFontSizeIndex< fontSizes.length) {
            currentFontSizeIndex = fontSizeIndex + minimumFontSizeIndex;
        }
    }

    /**
     * True only once the floor has moved past the first FONT_SIZE entry.
     */
    public boolean isMinimumFontSizeSet() {
        return minimumFontSizeIndex > 0;
    }

    public TextDecoration getTextDecoration() throws OptionException {
        return optionContainer.getTextDecorationOptionValue(Attribute.TEXT_DECORATION.getKey());
    }
}
