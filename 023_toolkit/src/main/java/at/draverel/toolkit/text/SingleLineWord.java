/*
 * Word for LABEL template nodes whose line spacing is always the LINE_SPACING attribute's default,
 * whatever the options say. Both constructors pass straight through to Word.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.util.Map;

/**
 * The same as Word but has fixed lineSpacing.
 */
@TemplateElementType(type = TemplateNode.LABEL)
public class SingleLineWord extends Word {

    public SingleLineWord(String text, Map<String, Option<?>> options) throws OptionException, IllegalArgumentException {
        super(text, options);
    }

    public SingleLineWord(Word word) throws OptionException {
        super(word);
    }

    @Override
    protected int getLineSpacing() throws OptionException {
        // The default value string is parsed as an Integer; a parse failure is rethrown as
        // OptionException.
        try {
            return Integer.valueOf(Attribute.LINE_SPACING.getDefaultValue());
        } catch (Exception exc) {
            throw new OptionException(exc);
        }
    }

}
