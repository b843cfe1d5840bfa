/*
 * Option holding an AWT Color, stored as a string by a ColorStringConverter. Its value can be
 * copied only from another ColorOption.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.ColorStringConverter;

import java.awt.Color;

public class ColorOption extends Option<Color>
{

    public ColorOption(String key, Color defaultValue) throws OptionException
    {
        super(key, defaultValue, new ColorStringConverter());
    }

    @Override
    public void setFromObject(Object valueAsObject) throws OptionException
    {
        // Copies the other option's current value through set, which marks this option as changed;
        // any other type raises OptionException.
        if (valueAsObject instanceof ColorOption)
        {
            Color value = ((ColorOption) valueAsObject).get();
            set(value);
        }
        else
        {
            throw new OptionException("Error while setting value from object. Expected type is Color, actual type is " + valueAsObject.getClass().getSimpleName());
        }

    }

    @Override
    public Object getAsObject()
    {
        return this;
    }

}
