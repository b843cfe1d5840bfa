package at.draverel.toolkit.options.optionvalue;

import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.options.converter.Converter;

import java.lang.reflect.Constructor;

import org.w3c.dom.Element;

/**
 * Default implementation for instantiation of all kinds of {@link OptionValue}s.
 *
 * @param <T>
 *            the type of the values to be created
 */
public class OptionValueFactoryImpl<T> implements OptionValueFactory<T> {

    /** A String converter for the new option value. */
    private Converter<T, String> stringConverter;

    /**
     * Creates a new option value factory for the given objects.
     *
     * @param stringConverter
     *            the converter for converting between internal and cached String value
     */
    public OptionValueFactoryImpl(Converter<T, String> stringConverter) {
        this.stringConverter = stringConverter;
    }

    @Override
    public OptionValue<T> getOptionValue(OptionValueType type, Object... args) throws OptionException {
        switch (type) {
            case ELEMENT_ATTRIBUTE:
                // Needs exactly three arguments in this order: the owning Element, the attribute
                // name and the default string. The converter is supplied by the factory.
                if (args.length == 3 && (args[0] instanceof Element) && (args[1] instanceof String) && (args[2] instanceof String)) {
                    return new ElementAttributeOptionValue<T>((Element) args[0], (String) args[1], (String) args[2], stringConverter);
                } else {
                    throw new OptionException(getExceptionMessage(ElementAttributeOptionValue.class));
                }
            case FIELD:
                // Field values take no arguments. The TEXT type yields null, so callers must
                // handle a missing value for it.
                return new FieldOptionValue<T>();
            case TEXT:
                return null;
            default:
                throw new OptionException("Unavailable OptionValueType " + type);
        }
    }

    /**
     * Lists every public constructor of the class so the message shows the accepted argument
     * shapes.
     */
    private String getExceptionMessage(Class<?> classInCreation) {
        StringBuilder builder = new StringBuilder();
        builder.append("Error instantiating " + classInCreation.getSimpleName() + ".\n"
                + "Please pass object to conform to one of the following constructors (omitting the stringConverter argument):\n");
        for (Constructor<?> constructor : classInCreation.getConstructors()) {
            builder.append(constructor.toString() + "\n");
        }
        return builder.toString();
    }
}
