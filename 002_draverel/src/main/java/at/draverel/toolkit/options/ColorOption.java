/*
 * Option holding a Paint, which ColorStringConverter parses from strings and writes back to them.
 * getAsObject hands out the option itself, and setFromObject accepts only another ColorOption and
 * copies its value, so values pass between containers as whole options.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.ColorStringConverter;

import java.awt.Paint;

public class ColorOption extends Option<Paint> {

    public ColorOption(String key, Paint defaultValue) throws OptionException {
        super(key, defaultValue, new ColorStringConverter());
    }

    @Override
    public void setFromObject(Object valueAsObject) throws OptionException {
        if(valueAsObject instanceof ColorOption) {
            Paint value = ((ColorOption)valueAsObject).get();
            set(value);
        } else {
            throw new OptionException("Error while setting value from object. " +
                    "Expected type is Color, actual type is " + valueAsObject.getClass().getSimpleName());
        }
    }

    @Override
    public Object getAsObject() {
        return this;
    }
}
