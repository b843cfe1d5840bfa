/*
 * Option holding an Integer, converted by an IntegerStringConverter. Its value can be copied only
 * from another IntegerOption.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.IntegerStringConverter;

public class IntegerOption extends Option<Integer>
{

    public IntegerOption(String key, Integer defaultValue) throws OptionException
    {
        super(key, defaultValue, new IntegerStringConverter());
    }

    @Override
    public void setFromObject(Object valueAsObject) throws OptionException
    {
        // Copies the other option's current value through set, which marks this option as changed;
        // any other type raises OptionException.
        if (valueAsObject instanceof IntegerOption)
        {
            Integer value = ((IntegerOption) valueAsObject).get();
            set(value);
        }
        else
        {
            throw new OptionException("Error while setting value from object. Expected type is Integer, actual type is " + valueAsObject.getClass().getSimpleName());
        }
    }

    @Override
    public Object getAsObject()
    {
        return this;
    }

}
