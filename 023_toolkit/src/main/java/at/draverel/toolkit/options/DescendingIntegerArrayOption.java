/*
 * Array option of Integer values whose string form is produced in descending order, using the
 * default separator of the array converter.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.ArrayStringConverter;
import at.draverel.toolkit.options.converter.IntegerStringConverter;

public class DescendingIntegerArrayOption extends ArrayOption<Integer>
{

    public DescendingIntegerArrayOption(String key, Integer[] defaultValue) throws OptionException
    {
        super(key, defaultValue, new IntegerStringConverter(), ArrayStringConverter.Order.DESCENDING);
    }

}
