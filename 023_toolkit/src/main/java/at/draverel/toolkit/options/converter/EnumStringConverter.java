package at.draverel.toolkit.options.converter;

import java.util.Locale;

public class EnumStringConverter<T extends Enum<T>> implements Converter<Enum<?>, String> {

    private Class<T> enumType;

    public EnumStringConverter(final Class<T> enumType) {
        this.enumType = enumType;
    }

    /**
     * This method converts an enum value into the string representation (lower-cased toString() result).
     * @param enumValue The enum value which should be converted to the string value.
     */
    @Override
    public String convert(final Enum<?> enumValue) {
        if (enumValue == null) {
            return null;
        } else {
            return enumValue.toString().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * This method converts a string into the corresponding enum value.
     * @param stringValue The string value which should be converted to the enum value.
     * @throws ConversionException Conditions: stringValue is null OR stringValue can't be converted to the enum value
     */
    @Override
    public Enum<?> reconvert(final String stringValue) throws ConversionException {
        if (stringValue == null) {
            throw new ConversionException("Unable to convert from String to Enum<" + enumType.getSimpleName() + ">: stringValue was null");
        } else {
            try {
                // The input is upper-cased to match constant names. Round trips work only when
                // toString returns the name and that name is upper case.
                return Enum.valueOf(enumType, stringValue.toUpperCase(Locale.ROOT));
            } catch (final Exception e) {
                throw new ConversionException("Unable to convert from String to Enum<" + enumType.getSimpleName() + ">. Original message: " + e.getMessage(), e.getCause());
            }
        }
    }
}
