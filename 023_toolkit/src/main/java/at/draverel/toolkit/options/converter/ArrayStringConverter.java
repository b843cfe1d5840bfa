/*
 * Joins an array into one separated string and splits such a string back into an array, with a
 * per-element converter turning each value into text and back. Either direction can sort by
 * natural order. The defaults are no ordering and a comma separator.
 */
package at.draverel.toolkit.options.converter;

import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public class ArrayStringConverter<T> implements Converter<T[], String> {

    public enum Order {
        NONE, ASCENDING, DESCENDING
    }

    private final Order order;
    private final Converter<T, String> valueConverter;
    private final String separator;

    public ArrayStringConverter(final Converter<T, String> valueConverter) {
        this(valueConverter, Order.NONE);
    }

    public ArrayStringConverter(final Converter<T, String> valueConverter, final Order order) {
        this(valueConverter, order, ",");
    }

    public ArrayStringConverter(final Converter<T, String> valueConverter, final Order order, final String separator) {
        this.valueConverter = valueConverter;
        this.order = order;
        this.separator = separator;
    }

    @Override
    public String convert(final T[] from) {
        // Sorting works on the caller's array in place, so it stays reordered after the call, and
        // the elements need a natural order. Example: Integers 3,1,2 with ASCENDING give "1,2,3".
        if (from != null && order.equals(Order.ASCENDING)) {
            Arrays.sort(from);
        } else if (from != null && order.equals(Order.DESCENDING)) {
            Arrays.sort(from, Collections.reverseOrder());
        }
        if (from != null) {
            final StringBuilder builder = new StringBuilder();
            // The separator goes only between elements, so an empty array gives an empty string.
            for (int index = 0; index < from.length; ++index) {
                builder.append(valueConverter.convert(from[index]));
                if (index < from.length - 1) {
                    builder.append(separator);
                }
            }
            return builder.toString();
        }
        return null;
    }

    @Override
    public T[] reconvert(final String to) throws ConversionException {
        if (to == null) {
            throw new ConversionException("Unable to convert null value");
        }
        // Whitespace is removed before splitting unless the separator itself is whitespace
        final String[] splittedValue = StringUtils.split(StringUtils.isWhitespace(separator) ? to : StringUtils.deleteWhitespace(to), separator);
        // StringUtils.split treats each separator character as a delimiter and drops empty tokens,
        // so " 1,,2 " yields "1" and "2", and an empty string yields an empty array.
        final Object[] array = new Object[splittedValue.length];
        int index = 0;
        while(index < splittedValue.length) {
            try {
                array[index] = valueConverter.reconvert(splittedValue[index]);
                ++index;
            } catch(final NumberFormatException exc) {
                throw new ConversionException(exc);
            }
        }
        if (order.equals(Order.ASCENDING)) {
            Arrays.sort(array);
        } else if (order.equals(Order.DESCENDING)) {
            Arrays.sort(array, Collections.reverseOrder());
        }
        return (T[]) array;
    }

}
