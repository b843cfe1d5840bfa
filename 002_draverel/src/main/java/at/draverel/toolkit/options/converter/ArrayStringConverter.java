package at.draverel.toolkit.options.converter;

import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

/**
 * Converts arrays to a string representation
 *
 * @param <T> the element type
 */
public class ArrayStringConverter<T> implements Converter<T[], String> {
    private final Order order;
    private final Converter<T, String> valueConverter;
    private final String separator;
    private final boolean retainWhitespaces;

    /**
     * Order of the string representation
     */
    public enum Order {
        /**
         * No order
         */
        NONE,
        /**
         * Ascending order
         */
        ASCENDING,
        /**
         * Descending order
         */
        DESCENDING
    }

    /**
     * @param valueConverter the converter for the single elements
     */
    public ArrayStringConverter(Converter<T, String> valueConverter) {
        this(valueConverter, Order.NONE);
    }

    /**
     * @param valueConverter the converter for the single elements
     * @param order          the order in which the elements should be represented as a string
     */
    public ArrayStringConverter(Converter<T, String> valueConverter, Order order) {
        this(valueConverter, order, ",", false);
    }

    /**
     * @param valueConverter    the converter for the single elements
     * @param order             the order in which the elements should be represented as a string
     * @param separator         the separator string
     * @param retainWhitespaces are whitespaces allowed in the string representation
     */
    public ArrayStringConverter(Converter<T, String> valueConverter, Order order, String separator, boolean retainWhitespaces) {
        this.valueConverter = valueConverter;
        this.order = order;
        this.separator = separator;
        this.retainWhitespaces = retainWhitespaces;
    }

    @Override
    public String convert(T[] from) {
        // When an order is set, the caller's array is sorted in place before it is joined, so the
        // caller sees the reordered elements. A null array yields null.
        if (from != null && order.equals(Order.ASCENDING)) {
            Arrays.sort(from);
        } else {
            if (from != null && order.equals(Order.DESCENDING)) {
                Arrays.sort(from, Collections.reverseOrder());
            }
        }

        if (from != null) {
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < from.length; index++) {
                // Elements are written in their converter form, which reconvert reads back.
                builder.append(valueConverter.convert(from[index]));
                // The separator goes only between elements, so an empty array gives an empty
                // string.
                if (index < from.length - 1) {
                    builder.append(separator);
                }
            }
            return builder.toString();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] reconvert(String to) throws ConversionException {
        if (to == null) {
            throw new ConversionException("Unable to convert null value");
        }
        // Whitespace is deleted from the whole input unless the separator is whitespace or
        // retainWhitespaces is set. StringUtils.split skips empty tokens, so with "," the input
        // "1, 2,,3" gives the tokens "1", "2" and "3".
        String[] splittedValue = StringUtils.split((StringUtils.isWhitespace(separator) || retainWhitespaces) ? to : StringUtils.deleteWhitespace(to), separator);
        Object[] array = new Object[splittedValue.length];
        for (int index = 0; index < splittedValue.length; index++) {
            try {
                // Each token is trimmed. Only a NumberFormatException from the element converter
                // is wrapped.
                array[index] = valueConverter.reconvert(splittedValue[index].trim());
            } catch (NumberFormatException exc) {
                throw new ConversionException(exc);
            }
        }
        // Sorting uses natural order, so every element needs to be Comparable with the others.
        if (order.equals(Order.ASCENDING)) {
            Arrays.sort(array);
        } else {
            if (order.equals(Order.DESCENDING)) {
                Arrays.sort(array, Collections.reverseOrder());
            }
        }
        return (T[]) array;
    }
}
