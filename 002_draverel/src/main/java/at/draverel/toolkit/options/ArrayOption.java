package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.ArrayStringConverter;
import at.draverel.toolkit.options.converter.Converter;

/**
 * A option that parses arrays
 */
public abstract class ArrayOption<T> extends Option<T[]> {
    /**
     * Creates an ArrayOption
     * @param key the key, must not be {@code null}
     * @param defaultValue the default value
     * @param stringConverter the string converter to convert string to the given type
     * @throws OptionException if the default parameters did not comply to class invariants
     */
    public ArrayOption(String key, T[] defaultValue, Converter<T, String> stringConverter) throws OptionException {
        super(key, defaultValue, new ArrayStringConverter<T>(stringConverter));
    }

    /**
     * Creates an ArrayOption
     * @param key the key, must not be {@code null}
     * @param defaultValue the default value
     * @param stringConverter the string converter to convert string to the given type
     * @param order the order for the array option
     * @throws OptionException if the default parameters did not comply to class invariants
     */
    public ArrayOption(String key, T[] defaultValue, Converter<T, String> stringConverter, ArrayStringConverter.Order order) throws OptionException {
        super(key, defaultValue, new ArrayStringConverter<T>(stringConverter, order));
    }

    /**
     * Creates an ArrayOption
     * @param key the key, must not be {@code null}
     * @param defaultValue the default value
     * @param stringConverter the string converter to convert string to the given type
     * @param order the order for the array option
     * @param separator The separator
     * @param retainWhitespaces whether to retain whitespaces in the options
     * @throws OptionException if the default parameters did not comply to class invariants
     */
    public ArrayOption(String key, T[] defaultValue, Converter<T, String> stringConverter, ArrayStringConverter.Order order, String separator, boolean retainWhitespaces) throws OptionException {
        super(key, defaultValue, new ArrayStringConverter<T>(stringConverter, order, separator, retainWhitespaces));
    }
    
    /**
     * Creates an ArrayOption
     * @param key the key, must not be {@code null}
     * @param defaultValue the default value
     * @param arrayStringConverter the array string converter to convert string to the given type
     * @throws OptionException if the default parameters did not comply to class invariants
     */
    public ArrayOption(String key, T[] defaultValue, ArrayStringConverter<T> arrayStringConverter) throws OptionException {
        super(key, defaultValue, arrayStringConverter);
    }

    /**
     * Sets the value from an object. If the object type does not match, an error is thrown
     */
    @Override
    public void setFromObject(Object valueAsObject) throws OptionException {
        if(valueAsObject instanceof ArrayOption) {
            T[] value = ((ArrayOption<T>)valueAsObject).get();
            set(value);
        } else {
            throw new OptionException("Error while setting value from object. " +
                    "Expected type is ArrayOption, actual type is " + valueAsObject.getClass().getSimpleName());
        }
    }

    /**
     * Returns the value of the option as object
     */
    @Override
    public Object getAsObject() throws OptionException {
        return this;
    }

}
