package at.draverel.toolkit.options.optionvalue;

import at.draverel.toolkit.options.OptionException;

/**
 * Base interface for all option values.
 *
 * @param <T>
 *            the type of the option
 */
public interface OptionValue<T> {

    /**
     * Sets the object represented by this option value.
     *
     * @param value
     *            the new value to set
     * @throws OptionException
     *             if the value could not be correctly set (e.g. because of wrong type)
     */
    void set(T value) throws OptionException;

    /**
     * Retrieves the object represented by this option value.
     *
     * @return the object value of this option value
     * @throws OptionException
     *             if casting the object failed
     */
    T get() throws OptionException;

}
