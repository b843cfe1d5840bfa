/*
 * Numbered list for OL template nodes. It passes ordered = true, so each item's bullet starts with
 * its 1-based position.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Graphics2D;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

@TemplateElementType(type = TemplateNode.OL)
public class OrderedListElement extends ListElement {

    public OrderedListElement(Map<String, Option<?>> options, File workingDirectory) throws OptionException {
        // The flag true makes ListElement.createBullet prepend the item number.
        super(options, OrderedListElement.class, true, workingDirectory);
    }

    @Override
    public Collection<Attribute> getRequiredAttributes() {
        return Collections.emptyList();
    }

    /**
     * Empty: a graphics change is not forwarded to this list's words.
     */
    @Override
    protected void graphicsObjectChanged(Graphics2D g2d) throws OptionException {
    }

}
