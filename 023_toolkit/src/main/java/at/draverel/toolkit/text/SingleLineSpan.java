/*
 * Span for LABEL template nodes with no behaviour of its own; both constructors pass straight
 * through to Span.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.util.Map;

@TemplateElementType(type = TemplateNode.LABEL)
public class SingleLineSpan extends Span {

    public SingleLineSpan() throws OptionException {
        super();
    }

    public SingleLineSpan(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

}
