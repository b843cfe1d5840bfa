package at.draverel.toolkit.text;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A <code>Span</code> defines a 'block' of text, within a <code>TemplateNode</code>. Normally, a template node is converted into a <code>RootSpan</code>
 * element; however, if the template node contains other styles (defined by a <code>Style</code> element), these styles are converted into a list of <code>Span</code>
 * objects.
 *
 * A span object can be divided in <code>Span</code> objects itself, so this means that an abstract span tree can be created, that defines the text objects within the 
 * template node in detail.
 */
@TemplateElementType(type = TemplateNode.SPAN)
public class Span extends TextElement {

    protected List<TextElement> textElements = new ArrayList<TextElement>();

    private LineWrap lineWrap = LineWrap.NORMAL;

    /**
     * Creates a new instance of <code>Span</code>.
     *
     * @param options                       The options for this span.
     * @throws OptionException              Will be thrown if the styling is invalid.
     */
    public Span(Map<String, Option<?>> options) throws OptionException {
        super(options, Span.class);

        lineWrap = (LineWrap)options.get(Attribute.WRAP.getKey()).get();
    }

    /**
     * Creates a new instance of <code>Span</code>.
     *
     * @throws OptionException              Will be thrown if the styling is invalid.
     */
    public Span() throws OptionException {
        super(null, Span.class);

        //we do not allow wrapping, if we use this constructor
        lineWrap = LineWrap.NONE;
    }

    public Span(Class<? extends Element> elementClass) throws OptionException {
        super(null, elementClass);
    }

    public Span(Map<String, Option<?>> options, Class<? extends Element> elementClass) throws OptionException {
        super(options, elementClass);
    }

    /**
     * @inheritDoc
     *
     * @return      Returns an empty collection.
     */
    @Override
    public Collection<Attribute> getRequiredAttributes() {
        return Collections.emptyList();
    }

    /**
     * Adds another text element to this one.
     *
     * @param textElement                   The text element to add.
     * @throws OptionException              If invalid styling detected.
     */
    public void addTextElement(TextElement textElement) throws OptionException {
        textElements.add(textElement);
        textElement.setParent(this);
    }

    /**
     * Propagates all options to all sub elements. This is used, to apply the style of the root node to the children. Remember that a <Style> element has its own
     * options, and therefore, its styling can be different from the root <code>TemplateNode</code> that contains this span element.
     *
     * @throws OptionException              If invalid styling detected.
     */
    @Override
    protected void propagateOptions() throws OptionException {
        for (TextElement textElement : textElements) {
            textElement.optionContainer.inherit(optionContainer);

            textElement.propagateOptions();
        }
    }

    /**
     * Will be used to determine whether the given text element (word) is the first within this 'block' (span).
     *
     * @param textElement     Which element to check.
     * @return                true, if the element is at the first position, false otherwise.
     */
    protected boolean isFirstInSpan(TextElement textElement) {
        List<Word> leaves = getLeaves();
        if (leaves == null || leaves.isEmpty()) {
            return false;
        }

        return leaves.get(0) == textElement;
    }

    /**
     * Returns the list of text elements, that is part of this span.
     *
     * @return                  A list of children text elements.
     */
    public List<TextElement> getTextElements() {
        return textElements;
    }

    /**
     * Returns all word leaves of this span, as a flat list.
     *
     * @return              List of all words within this span.
     */
    @Override
    public List<Word> getLeaves() {
        List<Word> leaves = new ArrayList<Word>();

        for (TextElement textElement : textElements) {
            leaves.addAll(textElement.getLeaves());
        }

        return leaves;
    }

    /**
     * Text representation of this span.
     *
     * @return                  Representation of the span as a string.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("{");
        for (TextElement textElement : textElements) {
            builder.append(textElement.toString());
        }
        builder.append("}");

        return builder.toString();
    }

    @Override
    public String getText() {
        StringBuilder builder = new StringBuilder();

        for (Word word : getLeaves()) {
            builder.append(word.getText());
        }

        return builder.toString();
    }

    /**
     * @inheritDoc
     *
     * @param graphics
     */
    @Override
    protected void graphicsObjectChanged(Graphics2D graphics) throws OptionException {
    }

    /**
     * Getter for line wrap. A span created without options does not allow wrapping.
     *
     * @return                      The line wrap mode of this span.
     */
    public LineWrap getLineWrap() {
        return lineWrap;
    }

}
