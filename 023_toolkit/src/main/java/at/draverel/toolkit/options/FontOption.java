/*
 * Option holding an AWT Font, stored as a string by a FontStringConverter. Its value can be copied
 * only from another FontOption.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.FontStringConverter;

import java.awt.Font;

public class FontOption extends Option<Font>
{

    public FontOption(String key, Font defaultValue) throws OptionException
    {
        super(key, defaultValue, new FontStringConverter());
    }

    @Override
    public void setFromObject(Object valueAsObject) throws OptionException
    {
        // Copies the other option's current value through set, which marks this option as changed;
        // any other type raises OptionException.
        if (valueAsObject instanceof FontOption)
        {
            Font value = ((FontOption) valueAsObject).get();
            set(value);
        }
        else
        {
            throw new OptionException("Error while setting value from object. Expected type is Font, actual type is " + valueAsObject.getClass().getSimpleName());
        }
    }

    @Override
    public Object getAsObject()
    {
        return this;
    }

}
