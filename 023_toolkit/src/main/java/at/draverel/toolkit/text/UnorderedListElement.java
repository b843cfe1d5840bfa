/*
 * List element type registered for the UL template node. It passes false as the third argument to
 * ListElement, requires no attributes and ignores graphics object changes.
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

@TemplateElementType(type = TemplateNode.UL)
public class UnorderedListElement extends ListElement {


    public UnorderedListElement(Map<String, Option<?>> attributes, File workingDirectory) throws OptionException {
        super(attributes, UnorderedListElement.class, false, workingDirectory);
    }

    @Override
    public Collection<Attribute> getRequiredAttributes() {
        return Collections.emptyList();
    }

    /**
     * Deliberately empty, so a new graphics object leaves this list's state unchanged.
     */
    @Override
    protected void graphicsObjectChanged(Graphics2D graphics) throws OptionException {
    }
}
