/*
 * Array option of enum constants of one type, with each element converted by an enum converter for
 * that type, passing the array converter's NONE order.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.ArrayStringConverter;
import at.draverel.toolkit.options.converter.EnumStringConverter;

public class UnorderedEnumArrayOption<T extends Enum<T>> extends ArrayOption<Enum<?>> {

    public UnorderedEnumArrayOption(String key, Enum<T>[] defaultValue, Class<T> type) throws OptionException {
        super(key, defaultValue, new EnumStringConverter(type), ArrayStringConverter.Order.NONE);
    }

}
