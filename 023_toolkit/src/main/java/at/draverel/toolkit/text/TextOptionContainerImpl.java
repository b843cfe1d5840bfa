/*
 * Option container for text elements that ranks option sources as user, then system, then none. It
 * adds typed getters that turn wrong value types into OptionException.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionContainerImpl;
import at.draverel.toolkit.options.OptionException;

import java.util.Map;

public class TextOptionContainerImpl extends OptionContainerImpl implements TextOptionContainer {

    public TextOptionContainerImpl() {
        // The order given sets the priority; user values rank above system values.
        setPriorities(Option.Source.USER, Option.Source.SYSTEM, Option.Source.NONE);
    }

    /**
     * A null or empty map does nothing. Each entry is parsed from its string by the matching
     * option and marked with the given source.
     */
    protected void applyOptions(Map<String, String> optionMap, Option.Source source) throws OptionException {
        if (optionMap == null || optionMap.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> option : optionMap.entrySet()) {
            Option<?> optionInstance = getOption(option.getKey());
            optionInstance.setValueFromString(option.getValue());
            optionInstance.setSource(source);
        }
    }

    @Override
    public TextElement.FontStyle getFontStyleOptionValue(String key) throws OptionException {
        // The cast is the type check; a value of another class becomes an OptionException naming
        // that class.
        try {
            return (TextElement.FontStyle) getOption(key).get();
        } catch (ClassCastException e) {
            throw new OptionException(
                    "Invalid option type. Expected: FontStyle, Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

    @Override
    public TextElement.FontWeight getFontWeightOptionValue(String key) throws OptionException {
        try {
            return (TextElement.FontWeight) getOption(key).get();
        } catch (ClassCastException e) {
            throw new OptionException(
                    "Invalid option type. Expected: FontWeight, Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

    @Override
    public TextElement.TextDecoration getTextDecorationOptionValue(String key) throws OptionException {
        try {
            return (TextElement.TextDecoration) getOption(key).get();
        } catch (ClassCastException e) {
            throw new OptionException(
                    "Invalid option type. Expected: TextDecoration, Actual: " + getOption(key).getValueClass().getSimpleName());
        }
    }

}
