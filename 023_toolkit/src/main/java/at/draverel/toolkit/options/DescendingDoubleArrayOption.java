/*
 * Array option of Double values whose string form is produced in descending order, using the
 * default separator of the array converter.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.ArrayStringConverter;
import at.draverel.toolkit.options.converter.DoubleStringConverter;

public class DescendingDoubleArrayOption extends ArrayOption<Double>
{

    public DescendingDoubleArrayOption(String key, Double[] defaultValue) throws OptionException
    {
        super(key, defaultValue, new DoubleStringConverter(), ArrayStringConverter.Order.DESCENDING);
    }

}
