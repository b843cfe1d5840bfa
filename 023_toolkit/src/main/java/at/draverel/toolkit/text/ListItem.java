/*
 * Holds the text elements of one list item and exposes them as a flat word list and as
 * concatenated text. Option propagation and graphics changes are passed on to each child in order.
 * The wrap mode is read once from the WRAP option at construction. A ListElement clears the
 * children and refills them with its own word copies when the item is added.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.definition.Attribute;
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

@TemplateElementType(type = TemplateNode.LI)
public class ListItem extends TextElement {

    private List<TextElement> childElements = new ArrayList<TextElement>();
    private final LineWrap lineWrap;

    public ListItem(Map<String, Option<?>> options) throws OptionException {
        super(options, ListItem.class);
        // The WRAP option's value is cast to LineWrap, so a value of another type fails here with
        // ClassCastException.
        this.lineWrap = (LineWrap) options.get(Attribute.WRAP.getKey()).get();
    }

    @Override
    public Collection<Attribute> getRequiredAttributes() {
        return Collections.emptyList();
    }

    public void addTextElement(TextElement child) {
        // Every added child gets this item as its parent, including the copies a ListElement puts
        // back.
        child.setParent(this);
        childElements.add(child);
    }

    public void clearTextElements() {
        // Only empties the list; parents of the removed children are left as they were.
        childElements.clear();
    }

    @Override
    protected void graphicsObjectChanged(Graphics2D g2d) throws OptionException {
        for (TextElement child : childElements) {
            child.graphicsObjectChanged(g2d);
        }
    }

    @Override
    public List<Word> getLeaves() {
        // A new list is built on every call, in child order, so changing the result does not
        // change the item.
        List<Word> words = new ArrayList<Word>();
        for (TextElement child : childElements) {
            words.addAll(child.getLeaves());
        }
        return words;
    }

    @Override
    protected void propagateOptions() throws OptionException {
        for (TextElement child : childElements) {
            child.propagateOptions();
        }
    }

    @Override
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (TextElement child : childElements) {
            text.append(child.getText());
        }
        return text.toString();
    }

    @Override
    public Map<String, Option<?>> getOptions() {
        return super.getOptions();
    }

    public LineWrap getLineWrap() {
        return this.lineWrap;
    }

}
