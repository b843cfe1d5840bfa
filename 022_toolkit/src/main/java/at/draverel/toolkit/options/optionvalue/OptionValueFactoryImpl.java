/*
 * Builds OptionValue objects of the requested OptionValueType and hands its string converter to
 * the element-attribute variant. The variadic arguments must match that variant's constructor
 * without the converter. If they do not, the error message lists the public constructors to show
 * the accepted argument shapes.
 */
package at.draverel.toolkit.options.optionvalue;

import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.options.converter.Converter;

import java.lang.reflect.Constructor;

import org.w3c.dom.Element;

public class OptionValueFactoryImpl<T> implements OptionValueFactory<T>{

    private Converter<T,String> stringConverter;

    public OptionValueFactoryImpl(Converter<T, String> stringConverter) {
        this.stringConverter = stringConverter;
    }


    @Override
    public OptionValue<T> getOptionValue(OptionValueType type, Object... args) throws OptionException {
        switch(type){
            // TEXT is not supported and yields null rather than an exception, so callers must
            // handle a null result.
            case TEXT:
                // NOT AVAILABLE YET
                return null;
            case ELEMENT_ATTRIBUTE:
                // Needs exactly three arguments, in the order Element, String, String; any other
                // count, order or type throws OptionException.
                if (args.length == 3 && args[0] instanceof Element && args[1] instanceof String && args[2] instanceof String){
                    return new ElementAttributeOptionValue<T>((Element) args[0], (String) args[1], (String) args[2], stringConverter);
                }else{
                    throw new OptionException(getExceptionMessage(ElementAttributeOptionValue.class));
                }
            case FIELD:
                // The arguments are ignored for FIELD, and no converter is passed on.
                return new FieldOptionValue<T>();
            default:
                throw new OptionException("Unavailable OptionValueType " + type);
        }
    }


    private String getExceptionMessage(Class<?> classInCreation) {
        StringBuilder builder = new StringBuilder();
        builder.append("Error instantiating " + classInCreation.getSimpleName() + ".\nPlease pass object to conform to one of the following constructors (omitting the stringConverter argument):\n");
        for (Constructor<?> constructor : classInCreation.getConstructors()) {
            builder.append(constructor.toString() + "\n");
        }
        return builder.toString();
    }
}
