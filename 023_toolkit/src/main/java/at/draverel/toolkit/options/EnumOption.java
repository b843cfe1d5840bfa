/*
 * Option holding a constant of one enum type, converted through an EnumStringConverter for that
 * type. Its choices are the enum's public field names in lower case. When parsing a string fails,
 * the message lists those choices joined in plain English. Its value can be copied only from
 * another EnumOption.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.EnumStringConverter;

import java.lang.reflect.Field;
import java.util.Locale;

public class EnumOption<T extends Enum<T>> extends Option<Enum<?>>
{

    public EnumOption(String key, Enum<T> defaultValue, Class<T> enumType) throws OptionException
    {
        super(key, defaultValue, new EnumStringConverter<>(enumType));
        initChoices(enumType);

    }

    /**
     * For an enum, getFields returns its public fields, which include every constant; names are
     * lower-cased with the root locale so that the result does not depend on the default locale.
     */
    private void initChoices(Class<T> enumType)
    {
        choices.clear();
        for (Field field : enumType.getFields())
        {
            choices.add(field.getName().toLowerCase(Locale.ROOT));
        }

    }

    public Class<? extends Enum> getEnumClass() throws OptionException
    {
        // Taken from the default value, so a constant declared with its own body yields that
        // constant's anonymous subclass rather than the enum class.
        return getDefault().getClass();
    }

    @Override
    public void setValueFromString(String valueAsString) throws OptionException
    {
        try
        {
            super.setValueFromString(valueAsString);
        }
        catch (OptionException exc)
        {
            // The %s placeholders are filled at the end with the rejected value and the option
            // key.
            StringBuilder builder = new StringBuilder("'%s' is not a valid value for option %s." +
            		" Possible values are: ");

            for (int index = 0; index < getChoices().size(); index++)
            {
            	builder.append(getChoices().get(index).toLowerCase());
            	// Joins the choices as a list, for example [red, green, blue] gives "red, green or
            	// blue", while a single choice gives just "red".
            	if(getChoices().size() > 1 && index == getChoices().size() - 2)
            	{
            		builder.append(" or ");
            	}
            	else if (index != getChoices().size() - 1)
            	{
            		builder.append(", ");
            	}
            }
            // The original exception and its cause are not passed on; only the rebuilt message is.
            throw new OptionException(String.format(builder.toString(), valueAsString, getKey()));
        }
	}

	@Override
    public void setFromObject(Object valueAsObject) throws OptionException
    {
        if (valueAsObject instanceof EnumOption)
        {
            Enum<?> value = ((EnumOption<?>) valueAsObject).get();
            set(value);
        }
        else
        {
            throw new OptionException("Error while setting value from object. Expected type is Enum<?>, actual type is " + valueAsObject.getClass().getSimpleName());
        }
    }

    @Override
    public Object getAsObject()
    {
        return this;
    }

}
