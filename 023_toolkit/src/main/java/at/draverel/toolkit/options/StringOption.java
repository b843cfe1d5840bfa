/*
 * Holds a String value with a string converter. getAsObject hands out the option itself, and
 * setFromObject expects another StringOption and copies its value. Anything else raises an
 * OptionException naming the object's class. StringChoiceOption inherits this behavior.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.StringStringConverter;

public class StringOption extends Option<String> {

    public StringOption(String key, String defaultValue) throws OptionException {
        super(key, defaultValue, new StringStringConverter());
    }

    @Override
    public void setFromObject(Object valueAsObject) throws OptionException {
        if (valueAsObject instanceof StringOption) {
            String value = ((StringOption) valueAsObject).get();
            this.set(value);
        } else {
            throw new OptionException("Error while setting value from object. "
                    + "Expected type is String, actual type is " + valueAsObject.getClass().getSimpleName());
        }
    }

    @Override
    public Object getAsObject() {
        return this;
    }

}
