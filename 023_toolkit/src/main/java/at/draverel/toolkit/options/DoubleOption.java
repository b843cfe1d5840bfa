/*
 * Option holding a Double, converted by a DoubleStringConverter. Its value can be copied only from
 * another DoubleOption.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.DoubleStringConverter;

public class DoubleOption extends Option<Double>
{

    public DoubleOption(String key, Double defaultValue) throws OptionException
    {
        super(key, defaultValue, new DoubleStringConverter());
    }

    @Override
    public void setFromObject(Object valueAsObject) throws OptionException
    {
        // Copies the other option's current value through set, which marks this option as changed;
        // any other type raises OptionException.
        if (valueAsObject instanceof DoubleOption)
        {
            Double value = ((DoubleOption) valueAsObject).get();
            set(value);
        }
        else
        {
            throw new OptionException("Error while setting value from object. Expected type is Double, actual type is " + valueAsObject.getClass().getSimpleName());
        }
    }

    @Override
    public Object getAsObject()
    {
        return this;
    }

}
