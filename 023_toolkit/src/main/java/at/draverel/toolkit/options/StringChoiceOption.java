/*
 * A string option whose inherited choices list is cleared and refilled with the given choices.
 */
package at.draverel.toolkit.options;

import java.util.List;

public class StringChoiceOption extends StringOption {

    public StringChoiceOption(String key, String defaultValue, List<String> choices) throws OptionException {
        super(key, defaultValue);
        this.choices.clear();
        this.choices.addAll(choices);
    }

}
