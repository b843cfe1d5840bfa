/*
 * Holds a Size value and converts strings through a size converter. setFromObject accepts only
 * another SizeOption, which is exactly what getAsObject returns. That lets values copy between two
 * SizeOptions, as the container's inherit does; any other object raises OptionException.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.SizeStringConverter;

public class SizeOption extends Option<Size> {

    public SizeOption(String key, Size defaultValue) throws OptionException {
        super(key, defaultValue, new SizeStringConverter());
    }

    @Override
    public void setFromObject(Object valueAsObject) throws OptionException {
        if (valueAsObject instanceof SizeOption) {
            Size value = ((SizeOption) valueAsObject).get();
            this.set(value);
        } else {
            throw new OptionException("Error while setting value from object. "
                    + "Expected type is Size, actual type is " + valueAsObject.getClass().getSimpleName());
        }
    }

    @Override
    public Object getAsObject() {
        return this;
    }

}
