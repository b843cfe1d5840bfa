/*
 * Option holding a Boolean, converted by a BooleanStringConverter. Its choices list the
 * converter's strings for true and false. It copies values only from another BooleanOption.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.BooleanStringConverter;

public class BooleanOption extends Option<Boolean>
{

    public BooleanOption(String key, Boolean defaultValue) throws OptionException
    {
        super(key, defaultValue, new BooleanStringConverter());
        initChoices();
    }

    private void initChoices()
    {
        // Cleared first so the list holds exactly the two converter strings, true first and then
        // false.
        choices.clear();
        choices.add(stringConverter.convert(Boolean.TRUE));
        choices.add(stringConverter.convert(Boolean.FALSE));
    }

    @Override
    public void setFromObject(Object valueAsObject) throws OptionException
    {
        // Only another BooleanOption is accepted; its current value is copied through set, which
        // also marks this option as changed.
        if (valueAsObject instanceof BooleanOption)
        {
            Boolean value = ((BooleanOption) valueAsObject).get();
            set(value);
        }
        else
        {
            throw new OptionException("Error while setting value from object. Expected type is Boolean, actual type is " + valueAsObject.getClass().getSimpleName());
        }
    }

    @Override
    public Object getAsObject()
    {
        return this;
    }

}
