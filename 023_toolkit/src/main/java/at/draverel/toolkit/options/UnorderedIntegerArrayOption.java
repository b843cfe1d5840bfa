/*
 * Array option of Integer elements converted one by one with an integer converter, passing the
 * array converter's NONE order.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.ArrayStringConverter;
import at.draverel.toolkit.options.converter.IntegerStringConverter;

public class UnorderedIntegerArrayOption extends ArrayOption<Integer> {

    public UnorderedIntegerArrayOption(String key, Integer[] defaultValue) throws OptionException {
        super(key, defaultValue, new IntegerStringConverter(), ArrayStringConverter.Order.NONE);
    }

}
