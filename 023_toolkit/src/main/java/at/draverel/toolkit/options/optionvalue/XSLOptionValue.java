package at.draverel.toolkit.options.optionvalue;

import at.draverel.toolkit.options.OptionException;

/**
 * Interface for {@link OptionValue}s which need to support XSL transformations. This extends {@link OptionValue} by methods which provide and process Strings.
 *
 * @param <T>
 *            the type of the option
 */
public interface XSLOptionValue<T> extends OptionValue<T> {

    /**
     * Sets the object represented by this option value.
     *
     * @param value
     *            the new value string to set
     * @throws OptionException
     *             if the value could not be correctly set (e.g. because of wrong type)
     */
    void setValueFromString(String value) throws OptionException;

    /**
     * Retrieves the String value for this option value.
     *
     * @return the object value of this option value as its string representation
     */
    String getValueAsString();

    /**
     * This method is used for setting the default value of the parents of this option value.
     *
     * @param inheritatedValue
     *            the default value of the parent of this option value
     */
    void setInheritatedValue(String inheritatedValue);

}
