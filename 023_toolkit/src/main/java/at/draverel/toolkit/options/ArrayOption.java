/*
 * Base class for options whose value is an array. The value is converted to and from a string by
 * an ArrayStringConverter that wraps a converter for single elements. The constructors choose the
 * element order and separator, or take a ready-made array converter. setFromObject accepts the
 * object that getAsObject returns, which is the option itself, so the two methods round-trip.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.ArrayStringConverter;
import at.draverel.toolkit.options.converter.Converter;

public abstract class ArrayOption<T> extends Option<T[]>
{

    public ArrayOption(String key, T[] defaultValue, Converter<T, String> stringConverter) throws OptionException
    {
        super(key, defaultValue, new ArrayStringConverter<T>(stringConverter));
    }

    public ArrayOption(String key, T[] defaultValue, Converter<T, String> stringConverter, ArrayStringConverter.Order order) throws OptionException
    {
        super(key, defaultValue, new ArrayStringConverter<T>(stringConverter, order));
    }

    public ArrayOption(String key, T[] defaultValue, Converter<T, String> stringConverter, ArrayStringConverter.Order order, String separator) throws OptionException
    {
        super(key, defaultValue, new ArrayStringConverter<T>(stringConverter, order, separator));
    }

    public ArrayOption(String key, T[] defaultValue, ArrayStringConverter<T> arrayStringConverter) throws OptionException
    {
        super(key, defaultValue, arrayStringConverter);
    }

    @Override
    public void setFromObject(Object valueAsObject) throws OptionException
    {
        // The cast is unchecked, so the element type of the other option is not verified; a null
        // argument fails with NullPointerException when the error message is built.
        if (valueAsObject instanceof ArrayOption)
        {
            T[] value = ((ArrayOption<T>) valueAsObject).get();
            set(value);
        }
        else
        {
            throw new OptionException("Error while setting value from object. Expected type is ArrayOption, actual type is " + valueAsObject.getClass().getSimpleName());
        }
    }

    @Override
    public Object getAsObject() throws OptionException
    {
        return this;
    }

}
