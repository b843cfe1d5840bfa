package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.ConversionException;
import at.draverel.toolkit.options.converter.Converter;
import at.draverel.toolkit.options.optionvalue.ElementAttributeOptionValue;
import at.draverel.toolkit.options.optionvalue.OptionValue;
import at.draverel.toolkit.options.optionvalue.OptionValueFactory;
import at.draverel.toolkit.options.optionvalue.OptionValueFactoryImpl;
import at.draverel.toolkit.options.optionvalue.XSLOptionValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class Option<T>
{
    public static enum Source
    {
        NONE, USER, SYSTEM;
    }

    private boolean optional = false;

    private String key;

    // reference to the internal value
    private OptionValue<T> value;
    private OptionValue<T> defaultValue;

    private Source source;
    protected Converter<T, String> stringConverter;
    protected List<String> choices;

    private OptionValueFactory<T> optionValueFactory;

    /**
     * If the method {@link #set(Object)} has been called on an option,
     * this flag is set to <code>true</code>.
     */
    private boolean valueChanged = false;

    public Option(String key, T initialValue, Converter<T, String> stringConverter) throws OptionException
    {
        if (key == null)
        {
            throw new OptionException("Key can't be null");
        }
        this.key = key;
        this.stringConverter = stringConverter;
        this.optionValueFactory = new OptionValueFactoryImpl<T>(stringConverter);
        if (initialValue == null)
        {
            optional = true;
        }
        this.defaultValue = optionValueFactory.getOptionValue(OptionValueFactory.OptionValueType.FIELD);
        defaultValue.set(initialValue);
        this.value = optionValueFactory.getOptionValue(OptionValueFactory.OptionValueType.FIELD);
        value.set(initialValue);
        this.source = Source.NONE;
        this.choices = new ArrayList<>();
    }

    public String getKey()
    {
        return key;
    }

    /**
     * Sets a new OptionValue that can be used to return or set the value of this
     * Option. The new OptionValue will not be initialized!
     *
     * This method will have no effect, if the given value is null.
     *
     * @param optionValue
     */
    public void setOptionValue(OptionValue<T> optionValue)
    {
        if (optionValue != null)
        {
            this.value = optionValue;
        }
    }

    /**
     * Changes the type of this Option's OptionValue to the given type and passes the given
     * arguments to OptionValue's constructor. The string representation of the default value
     * is appended to the arguments.
     *
     * @param type
     * @param args
     * @throws OptionException
     */
    public void changeOptionValueType(OptionValueFactory.OptionValueType type, Object... args) throws OptionException
    {
        String defValue = getDefaultValueAsString();
        if (args != null)
        {
            args = Arrays.copyOf(args, args.length + 1);
            args[args.length - 1] = (defValue == null ? "" : defValue);
        }
        setOptionValue(optionValueFactory.getOptionValue(type, args));
    }

    public void set(T value) throws OptionException
    {
        this.valueChanged = true;
        this.value.set(value);
    }

    public T get() throws OptionException
    {
        return value.get();
    }

    public T getDefault() throws OptionException
    {
        return defaultValue.get();
    }

    public void setSource(Source source)
    {
        this.source = source;
    }

    public Source getSource()
    {
        return source;
    }

    public Converter<T, String> getStringConverter()
    {
        return stringConverter;
    }

    /**
     * Sets the value of this Option from the given String.
     *
     * @param valueAsString The String value of the option to be set
     * @param setChanged If <code>false</code>, the value changed flag will be reset, otherwise
     * it will be set if the method {@link #set(Object)} has been called on this Option
     * @throws OptionException
     */
    public void setValueFromString(String valueAsString, boolean setChanged) throws OptionException
    {
        setValueFromString(valueAsString);
        valueChanged = (setChanged ? valueChanged : false);
    }

    /**
     * Sets the value of this Option from the given String.
     *
     * @param valueAsString The String value of the option to be set.
     * @throws OptionException
     */
    public void setValueFromString(String valueAsString) throws OptionException
    {
        try
        {
            if (valueAsString == null)
            {
                set(null);
            }
            else
            {
                // An element attribute value takes the string directly, without reconversion
                if (value instanceof ElementAttributeOptionValue)
                {
                    ((XSLOptionValue) value).setValueFromString(valueAsString);
                }
                else
                {
                    set(stringConverter.reconvert(valueAsString));
                }
            }
        }
        catch (ConversionException e)
        {
            if (!optional)
            {
                throw new OptionException(e.getMessage(), e.getCause());
            }
            set(null);
        }
    }

    public String getValueAsString() throws OptionException
    {
        T value = get();
        if (value == null)
        {
            return null;
        }
        return stringConverter.convert(value);

    }

    public String getDefaultValueAsString() throws OptionException
    {
        return stringConverter.convert(getDefault());
    }

    public abstract void setFromObject(Object valueAsObject) throws OptionException;

    public abstract Object getAsObject() throws OptionException;

    public List<String> getChoices()
    {
        return Collections.unmodifiableList(choices);
    }

    public boolean isDefault() throws OptionException
    {
        return defaultValue != null && defaultValue.get() != null ? defaultValue.get().equals(value.get()) : value == null || value.get() == null;
    }

    /**
     * Returns the Class object of the value of this Option.
     *
     * @return the Class object of the value of this Option
     * @throws OptionException
     *
     * @see java.lang.Class
     */
    public Class<?> getValueClass() throws OptionException
    {
        return get().getClass();
    }

    /**
     * Returns <code>true</code>, if the method {@link #set(Object)} has
     * been called on this Option, regardless of whether the value changed.
     *
     * Returns <code>false</code>, if {@link #set(Object)} has not been called
     * or the flag has been reset.
     */
    public boolean hasValueChanged()
    {
        return valueChanged;
    }

    @Override
    public String toString()
    {
        T value = null;
        try
        {
            value = get();
        }
        catch (OptionException e)
        {
            return "Exception while converting Option to String: Message=" + e.getMessage() + ", Cause="
                    + e.getCause();
        }
        String typeName = (value != null ? value.getClass().getSimpleName() : "");
        String result = "[" + "Option" + "<" + typeName + "> " + "[" + getKey() + " : " + value + "] "
                + "Source:" + source.toString() + "]";
        return result;
    }

}
