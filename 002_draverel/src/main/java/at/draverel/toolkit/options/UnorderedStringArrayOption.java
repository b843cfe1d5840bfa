package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.ArrayStringConverter;
import at.draverel.toolkit.options.converter.StringStringConverter;

/**
 * An unordered String array option
 */
public class UnorderedStringArrayOption extends ArrayOption<String> {
    /**
     * Creates an unordered String array option
     * @param key the key to retrieve the value
     * @param defaultValue the default value
     * @throws OptionException If the default values are invalid according to the class invariants
     */
    public UnorderedStringArrayOption(String key, String[] defaultValue) throws OptionException {
        super(key, defaultValue, new StringStringConverter(), ArrayStringConverter.Order.NONE, ",", true);
    }

}
